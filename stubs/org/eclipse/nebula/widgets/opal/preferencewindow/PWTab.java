/*
 * Stand-in for the Eclipse Nebula Opal class
 * org.eclipse.nebula.widgets.opal.preferencewindow.PWTab, which is not served by Maven Central.
 * Written from this program's callers (PlayerPreference).
 */
package org.eclipse.nebula.widgets.opal.preferencewindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.nebula.widgets.opal.preferencewindow.widgets.PWWidget;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/** One tab of a {@link PreferenceWindow}: its rows, top to bottom, in the order added. */
public class PWTab {

	private final Image image;
	private final String title;
	private final List<PWWidget> widgets = new ArrayList<>();

	PWTab(Image image, String title) {
		this.image = image;
		this.title = title;
	}

	/** Appends a row; returns this tab. */
	public PWTab add(PWWidget widget) {
		widgets.add(widget);
		return this;
	}

	void build(TabFolder folder, Map<String, Object> values) {
		TabItem item = new TabItem(folder, SWT.NONE);
		item.setText(title == null ? "" : title);
		if (image != null && !image.isDisposed()) {
			item.setImage(image);
		}
		Composite page = new Composite(folder, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		page.setLayout(layout);
		for (PWWidget widget : widgets) {
			widget.build(page, values);
		}
		item.setControl(page);
	}

	void commit(Map<String, Object> values) {
		for (PWWidget widget : widgets) {
			widget.commit(values);
		}
	}
}
