/*
 * Stand-in for the Eclipse Nebula Opal preference-window widget PWSpinner, which is not served by
 * Maven Central. Written from this program's callers (PlayerPreference).
 */
package org.eclipse.nebula.widgets.opal.preferencewindow.widgets;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

/** A labelled whole-number spinner bound to an Integer value. */
public class PWSpinner extends PWWidget {

	private final int min;
	private final int max;
	private Spinner spinner;

	public PWSpinner(String label, String key, int min, int max) {
		super(label, key);
		this.min = min;
		this.max = max;
	}

	@Override
	public void build(Composite parent, Map<String, Object> values) {
		Label lbl = new Label(parent, SWT.NONE);
		lbl.setText(label == null ? "" : label);
		lbl.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		spinner = new Spinner(parent, SWT.BORDER);
		spinner.setMinimum(min);
		spinner.setMaximum(max);
		Object value = values.get(key);
		int start = value instanceof Number ? ((Number) value).intValue() : min;
		spinner.setSelection(Math.max(min, Math.min(max, start)));
		spinner.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
	}

	@Override
	public void commit(Map<String, Object> values) {
		if (spinner != null && !spinner.isDisposed()) {
			values.put(key, Integer.valueOf(spinner.getSelection()));
		}
	}
}
