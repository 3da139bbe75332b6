/*
 * Stand-in for Eclipse Nebula Opal's SelectionListenerUtil
 * (org.eclipse.nebula.widgets.opal.commons), which is not served by Maven Central. Written from
 * this program's callers.
 */
package org.eclipse.nebula.widgets.opal.commons;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

public class SelectionListenerUtil {

	private SelectionListenerUtil() {
	}

	/**
	 * Notifies the control's SWT.Selection listeners with a selection event built from the given
	 * event (position, state mask, button). Returns false when a listener set doit to false.
	 */
	public static boolean fireSelectionListeners(Control control, Event sourceEvent) {
		Event event = new Event();
		event.widget = control;
		event.type = SWT.Selection;
		event.doit = true;
		if (sourceEvent != null) {
			event.x = sourceEvent.x;
			event.y = sourceEvent.y;
			event.button = sourceEvent.button;
			event.stateMask = sourceEvent.stateMask;
		}
		control.notifyListeners(SWT.Selection, event);
		return event.doit;
	}
}
