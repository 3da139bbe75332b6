/*
 * Stand-in for the common base of the Eclipse Nebula Opal preference-window widgets
 * (org.eclipse.nebula.widgets.opal.preferencewindow.widgets), which are not served by Maven Central.
 * Written from this program's callers (PlayerPreference).
 */
package org.eclipse.nebula.widgets.opal.preferencewindow.widgets;

import java.util.Map;

import org.eclipse.swt.widgets.Composite;

/**
 * One row of a preference tab. Widgets with a key show the value stored under that key and write
 * the edited value back when the window is confirmed.
 */
public abstract class PWWidget {

	protected final String label;
	protected final String key;

	protected PWWidget(String label, String key) {
		this.label = label;
		this.key = key;
	}

	/** Creates this row's controls in a parent with a two-column GridLayout. */
	public abstract void build(Composite parent, Map<String, Object> values);

	/** Writes the edited value under the key; rows without a value do nothing. */
	public void commit(Map<String, Object> values) {
	}
}
