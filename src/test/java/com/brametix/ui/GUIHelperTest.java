/*
 * Checks that images handed to GUIHelper.addDisposer are disposed with their label. It also checks
 * that AMImages icons load from the class path at their expected sizes and that shared icons
 * outlive the label.
 */
package com.brametix.ui;

import static org.junit.jupiter.api.Assertions.*;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.brametix.resource.AMImages;

class GUIHelperTest {

	@Test
	void disposerAndIconsOnThePlainClassPath() {
		Display display = new Display();
		try {
			Shell shell = new Shell(display);
			Label label = new Label(shell, SWT.NONE);
			Image snap = AMImages.createImage("movie/capture.24.png");
			Image other = new Image(display, 4, 4);
			// Ties both images to the label, so disposing the label disposes them.
			GUIHelper.addDisposer(label, snap, other);
			assertEquals(new Rectangle(0, 0, 24, 24), snap.getBounds());

			Image pin = AMImages.Timeline_StartPin.getImage();
			assertEquals(new Rectangle(0, 0, 16, 16), pin.getBounds());
			// The same Image instance is returned again, so the enum's icon is kept and reused.
			assertSame(pin, AMImages.Timeline_StartPin.getImage());

			label.dispose();
			assertTrue(snap.isDisposed());
			assertTrue(other.isDisposed());
			// The shared icon was never given to addDisposer, so the label's disposal leaves it
			// alive.
			assertFalse(pin.isDisposed());
			shell.dispose();
		} finally {
			display.dispose();
		}
	}
}
