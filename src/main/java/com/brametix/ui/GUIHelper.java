package com.brametix.ui;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

public class GUIHelper {

	/** The display of the calling UI thread, else the default display. */
	public static Display getDisplay() {
		Display display = Display.getCurrent();
		return display != null ? display : Display.getDefault();
	}

	public static void asyncExec(Runnable runnable) {
		Display display = getDisplay();
		if (!display.isDisposed()) {
			display.asyncExec(runnable);
		}
	}

	/** Runs on the UI thread and waits; on the UI thread itself it runs at once. */
	public static void syncExec(Runnable runnable) {
		Display display = getDisplay();
		if (!display.isDisposed()) {
			display.syncExec(runnable);
		}
	}

	/** Centres the shell over its parent shell, or on the primary monitor when it has none. */
	public static void centerShell(Shell shell) {
		Rectangle area;
		if (shell.getParent() instanceof Shell parent && !parent.isDisposed()) {
			area = parent.getBounds();
		} else {
			area = shell.getDisplay().getPrimaryMonitor().getClientArea();
		}
		Rectangle bounds = shell.getBounds();
		shell.setLocation(area.x + (area.width - bounds.width) / 2, area.y + (area.height - bounds.height) / 2);
	}

	/** Disposes the given resources when the widget is disposed. */
	public static void addDisposer(Widget widget, Resource... resources) {
		widget.addDisposeListener(e -> {
			for (Resource resource : resources) {
				if (resource != null && !resource.isDisposed()) {
					resource.dispose();
				}
			}
		});
	}
}
