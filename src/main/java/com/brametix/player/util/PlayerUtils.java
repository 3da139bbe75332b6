/*
 * Raises or drops a Win32 Shell's always-on-top state through SetWindowPos, leaving its position,
 * size and focus as they are.
 */
package com.brametix.player.util;

import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.widgets.Shell;

public class PlayerUtils {

    public static void setAlwaysOnTop(Shell shell, boolean alwaysOnTop){
        long hwnd = shell.handle;
        long topMost = alwaysOnTop ? OS.HWND_TOPMOST : OS.HWND_NOTOPMOST;
        int flags = OS.SWP_NOMOVE | OS.SWP_NOSIZE | OS.SWP_NOACTIVATE;

        OS.SetWindowPos(hwnd, topMost, 0, 0, 0, 0, flags);
    }

}
