/*
 * Stand-in for the Eclipse Nebula Opal preference-window widget PWCheckbox, which is not served by
 * Maven Central. Written from this program's callers (PlayerPreference).
 */
package org.eclipse.nebula.widgets.opal.preferencewindow.widgets;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/** A check box bound to a Boolean value. */
public class PWCheckbox extends PWWidget {

	private Button button;

	public PWCheckbox(String label, String key) {
		super(label, key);
	}

	@Override
	public void build(Composite parent, Map<String, Object> values) {
		button = new Button(parent, SWT.CHECK);
		button.setText(label == null ? "" : label);
		button.setSelection(Boolean.TRUE.equals(values.get(key)));
		button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
	}

	@Override
	public void commit(Map<String, Object> values) {
		if (button != null && !button.isDisposed()) {
			values.put(key, Boolean.valueOf(button.getSelection()));
		}
	}
}
