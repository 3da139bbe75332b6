/*
 * Stand-in for the Eclipse Nebula Opal preference-window widget PWLabel, which is not served by
 * Maven Central. Written from this program's callers (PlayerPreference).
 */
package org.eclipse.nebula.widgets.opal.preferencewindow.widgets;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/** A line of text across the tab; it holds no value. */
public class PWLabel extends PWWidget {

	public PWLabel(String text) {
		super(text, null);
	}

	@Override
	public void build(Composite parent, Map<String, Object> values) {
		Label lbl = new Label(parent, SWT.WRAP);
		lbl.setText(label == null ? "" : label);
		lbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
	}
}
