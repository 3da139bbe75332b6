/*
 * Opens an SWT shell and checks that EnumWindows finds a window with a positive id whose command
 * equals this process's command line, as read through OSHI.
 */
package com.brametix.core.jna;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.core.jna.os.OSDesktopWindow;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class EnumWindowsTest {

	@Test
	void findsOwnWindowWithItsCommand() {
		Display display = new Display();
		Shell shell = new Shell(display);
		try {
			shell.open();
			// Drains pending events so the shell is shown before the windows are queried.
			while (display.readAndDispatch()) { }
			String own = new oshi.SystemInfo().getOperatingSystem().getCurrentProcess().getCommandLine();
			boolean found = false;
			for (OSDesktopWindow win : EnumWindows.queryDesktopWindows(false)) {
				found |= win.getWindowId() > 0 && own.equals(win.getCommand());
			}
			assertTrue(found);
		} finally {
			display.dispose();
		}
	}
}
