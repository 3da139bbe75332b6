/*
 * Stand-in for the Eclipse Nebula Opal class org.eclipse.nebula.widgets.opal.dialog.Dialog, which is
 * not served by Maven Central. Written from this program's callers (PlayerViewComp): only choice(..).
 */
package org.eclipse.nebula.widgets.opal.dialog;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class Dialog {

	private Dialog() {
	}

	/**
	 * Shows a modal window with one button per item (its instruction) and the item's text under it,
	 * and blocks until the user picks one or closes the window.
	 *
	 * @param defaultSelection index of the item whose button is the default (Enter); out of range
	 *                         means none
	 * @return the index of the chosen item, or -1 when the window was closed without a choice
	 */
	public static int choice(Shell parent, String title, String text, int defaultSelection, ChoiceItem... items) {
		Display display = parent != null ? parent.getDisplay() : Display.getDefault();
		Shell shell = parent != null ? new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL)
				: new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(title == null ? "" : title);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 12;
		layout.marginHeight = 12;
		layout.verticalSpacing = 4;
		shell.setLayout(layout);

		if (text != null && !text.isEmpty()) {
			Label lbl = new Label(shell, SWT.WRAP);
			lbl.setText(text);
			lbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}

		int[] chosen = { -1 };
		for (int i = 0; i < items.length; i++) {
			final int index = i;
			Button button = new Button(shell, SWT.PUSH);
			button.setText(items[i].instruction == null ? "" : items[i].instruction);
			button.setFont(JFaceResources.getBannerFont());
			GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
			gd.verticalIndent = i == 0 ? 0 : 8;
			button.setLayoutData(gd);
			button.addListener(SWT.Selection, e -> {
				chosen[0] = index;
				shell.close();
			});
			if (i == defaultSelection) {
				shell.setDefaultButton(button);
			}
			if (items[i].text != null && !items[i].text.isEmpty()) {
				Label description = new Label(shell, SWT.WRAP);
				description.setText(items[i].text);
				GridData dd = new GridData(SWT.FILL, SWT.CENTER, true, false);
				dd.horizontalIndent = 8;
				dd.widthHint = 420;
				description.setLayoutData(dd);
			}
		}

		shell.pack();
		if (parent != null) {
			Rectangle pb = parent.getBounds();
			Point size = shell.getSize();
			shell.setLocation(pb.x + (pb.width - size.x) / 2, pb.y + (pb.height - size.y) / 2);
		}
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return chosen[0];
	}
}
