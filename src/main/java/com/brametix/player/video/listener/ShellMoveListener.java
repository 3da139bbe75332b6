/*
 * Lets the user drag a shell by its body. Mouse down records the grab point, mouse move relocates
 * the shell, and mouse up ends the drag; nothing moves in full screen.
 */
package com.brametix.player.video.listener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class ShellMoveListener implements Listener {

	/** 영역 이동을 제공할 Shell 영역 */
	Shell shell;
	/** 드래그 시작 위치 */
	Point origin;

	public ShellMoveListener(Shell shell) {
		this.shell = shell;
	}

	@Override
	public void handleEvent(Event pEvent) {
		if (shell == null) {
			return;
		}
		if (shell.getFullScreen()) {
			return;
		}
		switch (pEvent.type) {
		case SWT.MouseDown:
			origin = new Point(pEvent.x, pEvent.y);
			break;
		case SWT.MouseUp:
			origin = null;
			break;
		case SWT.MouseMove:
			if (origin != null) {
				Point p = shell.getDisplay().map(shell, null, pEvent.x, pEvent.y);
				// This keeps the grab offset: pressed at (10,5) with the pointer at display point
				// (310,205), the shell moves to (300,200).
				shell.setLocation(p.x - origin.x, p.y - origin.y);
			}
			break;
		}
	}
}
