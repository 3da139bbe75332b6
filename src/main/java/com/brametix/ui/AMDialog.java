package com.brametix.ui;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Message dialogs. Every method may be called from any thread: the dialog runs on the UI thread
 * (the caller waits for it, except for {@link #notify(String, String)}). Without a Shell, or with
 * a disposed one, the active shell is the parent (none when no shell is active).
 */
public class AMDialog {

	private static final Logger logger = LoggerFactory.getLogger(AMDialog.class);

	/** How long a notice stays on screen. */
	private static final int NOTIFY_MS = 3000;
	private static final int NOTIFY_WIDTH = 320;

	public static void inform(String message) {
		inform(null, "알림", message);
	}

	public static void inform(Shell shell, String title, String message) {
		onUiThread(() -> {
			MessageDialog.openInformation(parent(shell), title, message);
			return null;
		});
	}

	public static void warning(Shell shell, String title, String message) {
		onUiThread(() -> {
			MessageDialog.openWarning(parent(shell), title, message);
			return null;
		});
	}

	public static void error(String message) {
		error(null, "오류", message);
	}

	public static void error(String title, String message) {
		error(null, title, message);
	}

	public static void error(Shell shell, String title, String message) {
		onUiThread(() -> {
			MessageDialog.openError(parent(shell), title, message);
			return null;
		});
	}

	public static boolean isConfirmed(Shell shell, String title, String message) {
		return onUiThread(() -> MessageDialog.openConfirm(parent(shell), title, message));
	}

	/** Returns the text entered, or null when the dialog is cancelled. */
	public static String ask(Shell shell, String title, String message, String initialValue) {
		return onUiThread(() -> {
			InputDialog dialog = new InputDialog(parent(shell), title, message, initialValue, null);
			return dialog.open() == Window.OK ? dialog.getValue() : null;
		});
	}

	public static void showException(Exception e) {
		logger.error("exception", e);
		error(null, "오류", e.toString());
	}

	/**
	 * Shows a small notice at the bottom right of the screen that closes itself after a few
	 * seconds (or on a click). The caller never waits for it.
	 */
	public static void notify(String title, String message) {
		Runnable show = () -> {
			Display display = Display.getCurrent();
			Shell active = display.getActiveShell();
			int style = SWT.ON_TOP | SWT.TOOL | SWT.NO_TRIM;
			Shell notice = active != null ? new Shell(active, style) : new Shell(display, style);
			notice.setBackgroundMode(SWT.INHERIT_FORCE);
			notice.setBackground(AMColor.getDark_BackgroundColor40_42_58());
			GridLayoutFactory.fillDefaults().margins(12, 10).spacing(0, 6).applyTo(notice);

			Label titleLabel = new Label(notice, SWT.NONE);
			titleLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
			titleLabel.setForeground(AMColor.COLOR_WHITE);
			titleLabel.setText(title == null ? "" : title);
			Label messageLabel = new Label(notice, SWT.WRAP);
			messageLabel.setForeground(AMColor.COLOR_WHITE);
			messageLabel.setText(message == null ? "" : message);
			GridDataFactory.fillDefaults().grab(true, false).hint(NOTIFY_WIDTH - 24, SWT.DEFAULT)
					.applyTo(messageLabel);

			Listener close = e -> notice.dispose();
			notice.addListener(SWT.MouseDown, close);
			titleLabel.addListener(SWT.MouseDown, close);
			messageLabel.addListener(SWT.MouseDown, close);

			Point size = notice.computeSize(NOTIFY_WIDTH, SWT.DEFAULT);
			Rectangle area = (active != null ? active.getMonitor() : display.getPrimaryMonitor()).getClientArea();
			notice.setBounds(area.x + area.width - size.x - 10, area.y + area.height - size.y - 10, size.x, size.y);
			notice.setVisible(true);

			display.timerExec(NOTIFY_MS, () -> {
				if (!notice.isDisposed()) {
					notice.dispose();
				}
			});
		};
		if (Display.getCurrent() != null) {
			show.run();
		} else {
			Display.getDefault().asyncExec(show);
		}
	}

	private static Shell parent(Shell shell) {
		if (shell != null && !shell.isDisposed()) {
			return shell;
		}
		return Display.getCurrent().getActiveShell();
	}

	private static <T> T onUiThread(Supplier<T> task) {
		if (Display.getCurrent() != null) {
			return task.get();
		}
		AtomicReference<T> result = new AtomicReference<>();
		Display.getDefault().syncExec(() -> result.set(task.get()));
		return result.get();
	}
}
