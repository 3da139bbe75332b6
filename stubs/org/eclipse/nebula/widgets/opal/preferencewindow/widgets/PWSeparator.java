/*
 * Stand-in for the Eclipse Nebula Opal preference-window widget PWSeparator, which is not served by
 * Maven Central. Written from this program's callers (PlayerPreference).
 */
package org.eclipse.nebula.widgets.opal.preferencewindow.widgets;

import java.util.Map;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/** A bold section title over a horizontal line; it holds no value. */
public class PWSeparator extends PWWidget {

	public PWSeparator(String title) {
		super(title, null);
	}

	@Override
	public void build(Composite parent, Map<String, Object> values) {
		if (label != null && !label.isEmpty()) {
			Label title = new Label(parent, SWT.NONE);
			title.setText(label);
			title.setFont(JFaceResources.getBannerFont());
			GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
			gd.verticalIndent = 8;
			title.setLayoutData(gd);
		}
		Label line = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		line.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
	}
}
