package com.brametix.ui.widgets.coolbutton;

import java.util.EventObject;

/**
 * Event handed to {@link CoolButtonSelectionListener}; its source is the {@link CoolButton}.
 */
public class CoolButtonSelectionEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public CoolButtonSelectionEvent(CoolButton source) {
		super(source);
	}
}
