/*
 * Checks CoolButton's selection state and listener calls for a full mouse press and release. The
 * six-image constructor makes a toggle button and the three-image one a push button. Events go
 * straight to the button's listeners, and each listener call is recorded in order in calls.
 */
package com.brametix.ui.widgets.coolbutton;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CoolButtonTest {

	private Display display;
	private Shell shell;
	private Image img;
	private final List<String> calls = new ArrayList<>();

	@BeforeEach
	void setUp() {
		display = new Display();
		shell = new Shell(display);
		img = new Image(display, 16, 16);
	}

	@AfterEach
	void tearDown() {
		img.dispose();
		display.dispose();
	}

	private CoolButton listen(CoolButton b) {
		// 20 x 20 bounds make x 5 inside the button and x 50 outside it.
		b.setBounds(0, 0, 20, 20);
		b.addSelectionListener(new CoolButtonSelectionListener() {
			@Override
			public void selectionOnPress(CoolButtonSelectionEvent e) {
				calls.add("press");
			}

			@Override
			public void selectionOnRelease(CoolButtonSelectionEvent e) {
				// Records the selection as it stands at release time, so the log shows whether the
				// flip happened before the listener ran.
				calls.add("release:" + b.getSelection());
			}
		});
		return b;
	}

	private static void click(CoolButton b, int upX) {
		Event down = new Event();
		down.button = 1;
		// The press is always at (5, 5), inside the button; only the release point varies.
		down.x = 5;
		down.y = 5;
		b.notifyListeners(SWT.MouseDown, down);
		Event up = new Event();
		up.button = 1;
		up.x = upX;
		up.y = 5;
		b.notifyListeners(SWT.MouseUp, up);
	}

	@Test
	void toggleButtonFlipsOnReleaseInside() {
		CoolButton b = listen(new CoolButton(shell, img, img, img, img, img, img));
		click(b, 5);
		assertTrue(b.getSelection());
		click(b, 5);
		assertFalse(b.getSelection());
		click(b, 50); // released outside: no flip, no release
		assertFalse(b.getSelection());
		// Every click logs a press, but the third click, released outside, logs no release.
		assertEquals(List.of("press", "release:true", "press", "release:false", "press"), calls);
	}

	@Test
	void pushButtonKeepsSelection() {
		CoolButton b = listen(new CoolButton(shell, img, img, img));
		click(b, 5);
		// A push button stays unselected after a click inside it, even though the release is still
		// reported.
		assertFalse(b.getSelection());
		assertEquals(List.of("press", "release:false"), calls);
	}
}
