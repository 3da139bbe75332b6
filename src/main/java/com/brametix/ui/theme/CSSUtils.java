package com.brametix.ui.theme;

import org.eclipse.swt.widgets.Widget;

public class CSSUtils {

	/** Same key as org.eclipse.e4.ui.css.swt.CSSSWTConstants.CSS_ID_KEY. */
	private static final String CSS_ID_KEY = "org.eclipse.e4.ui.css.id";

	/** Sets the e4 CSS id of the widget. */
	public static void setCSSId(Widget widget, CSSDefine.CssId id) {
		widget.setData(CSS_ID_KEY, id.name());
	}
}
