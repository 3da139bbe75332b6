/*
 * Stand-in for the Eclipse Nebula Opal class
 * org.eclipse.nebula.widgets.opal.preferencewindow.PreferenceWindow, which is not served by Maven
 * Central. Written from this program's callers (PlayerPreference, BRAMETIXPlayer, PlayerViewComp).
 */
package org.eclipse.nebula.widgets.opal.preferencewindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;

/**
 * A modal settings window with tabs and OK/Cancel. Its widgets start from the values map; OK writes
 * their edited values back into that same map, Cancel or closing leaves it untouched.
 */
public class PreferenceWindow {

	private final Shell parent;
	private final Map<String, Object> values;
	private final List<PWTab> tabs = new ArrayList<>();

	private PreferenceWindow(Shell parent, Map<String, Object> values) {
		this.parent = parent;
		this.values = values;
	}

	public static PreferenceWindow create(Shell parent, Map<String, Object> values) {
		return new PreferenceWindow(parent, values);
	}

	public PWTab addTab(Image image, String title) {
		PWTab tab = new PWTab(image, title);
		tabs.add(tab);
		return tab;
	}

	public Map<String, Object> getValues() {
		return values;
	}

	/** Shows the window and blocks until it closes; true when closed with OK. */
	public boolean open() {
		Display display = parent != null ? parent.getDisplay() : Display.getDefault();
		Shell shell = parent != null
				? new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE)
				: new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
		shell.setText("설정");
		shell.setLayout(new GridLayout(1, false));

		TabFolder folder = new TabFolder(shell, SWT.TOP);
		folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		for (PWTab tab : tabs) {
			tab.build(folder, values);
		}

		Composite buttons = new Composite(shell, SWT.NONE);
		buttons.setLayout(new GridLayout(2, true));
		buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		boolean[] ok = new boolean[1];
		Button okButton = new Button(buttons, SWT.PUSH);
		okButton.setText("OK");
		okButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		okButton.addListener(SWT.Selection, e -> {
			for (PWTab tab : tabs) {
				tab.commit(values);
			}
			ok[0] = true;
			shell.close();
		});
		Button cancelButton = new Button(buttons, SWT.PUSH);
		cancelButton.setText("Cancel");
		cancelButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		cancelButton.addListener(SWT.Selection, e -> shell.close());
		shell.setDefaultButton(okButton);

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
		return ok[0];
	}
}
