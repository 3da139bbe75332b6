/*
 * Stand-in for SWT's Windows-only internal class org.eclipse.swt.internal.win32.OS, which the GTK
 * build of SWT does not contain. Written from this program's caller (PlayerUtils.setAlwaysOnTop):
 * only the window-position constants and SetWindowPos, mapped onto GTK's "keep above" hint.
 */
package org.eclipse.swt.internal.win32;

import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk3.GTK3;

public class OS {

	/** Windows flag values; the GTK mapping below never moves, sizes or activates the window. */
	public static final int SWP_NOSIZE = 0x0001;
	public static final int SWP_NOMOVE = 0x0002;
	public static final int SWP_NOACTIVATE = 0x0010;

	public static final long HWND_TOPMOST = -1;
	public static final long HWND_NOTOPMOST = -2;

	/**
	 * Keeps the GTK window that holds the widget {@code hWnd} (e.g. shell.handle) above other windows
	 * when {@code hWndInsertAfter} is -1 (topmost), or releases it when it is -2. Other insert-after
	 * values, and GTK 4 (which has no such hint), change nothing and return false. Call on the UI
	 * thread.
	 */
	public static boolean SetWindowPos(long hWnd, long hWndInsertAfter, int x, int y, int cx, int cy, int flags) {
		if (hWnd == 0 || GTK.GTK4) {
			return false;
		}
		if (hWndInsertAfter != HWND_TOPMOST && hWndInsertAfter != HWND_NOTOPMOST) {
			return false;
		}
		long window = GTK3.gtk_widget_get_toplevel(hWnd);
		if (window == 0) {
			return false;
		}
		GTK3.gtk_window_set_keep_above(window, hWndInsertAfter == HWND_TOPMOST);
		return true;
	}
}
