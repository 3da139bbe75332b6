/*
 * Stand-in for DBeaver's CustomSashForm (org.jkiss.dbeaver.ui.controls), which is not served by
 * Maven Central. Written from this program's callers: an SWT SashForm whose sash cannot be
 * dragged so far that the first (left) or last (right) child disappears.
 */
package org.jkiss.dbeaver.ui.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;

public class CustomSashForm extends SashForm {

	/** Smallest width (height when vertical) a protected child keeps while a sash is dragged. */
	private static final int MIN_SIZE = 30;

	private boolean noHideLeft;
	private boolean noHideRight;

	public CustomSashForm(Composite parent, int style) {
		super(parent, style);
		// A display filter runs before the SashForm's own sash listener, so the drag position can
		// be limited before the children are resized.
		Listener limiter = this::limitSashDrag;
		getDisplay().addFilter(SWT.Selection, limiter);
		addDisposeListener(e -> getDisplay().removeFilter(SWT.Selection, limiter));
	}

	@Override
	protected void checkSubclass() {
	}

	/** Keeps the left child from being dragged to (nearly) zero width. */
	public void setNoHideLeft(boolean noHideLeft) {
		this.noHideLeft = noHideLeft;
	}

	/** Keeps the right child from being dragged to (nearly) zero width. */
	public void setNoHideRight(boolean noHideRight) {
		this.noHideRight = noHideRight;
	}

	private void limitSashDrag(Event e) {
		if (!(e.widget instanceof Sash) || ((Sash) e.widget).getParent() != this) {
			return;
		}
		Rectangle sash = ((Sash) e.widget).getBounds();
		boolean horizontal = getOrientation() == SWT.HORIZONTAL;
		int sashStart = horizontal ? sash.x : sash.y;
		int sashSize = horizontal ? sash.width : sash.height;
		// The first and last visible children are the left and right ones.
		Control first = null;
		Control last = null;
		for (Control c : getChildren()) {
			if (!(c instanceof Sash) && c.getVisible()) {
				if (first == null) {
					first = c;
				}
				last = c;
			}
		}
		if (first == null || first == last) {
			return;
		}
		Rectangle a = first.getBounds();
		Rectangle b = last.getBounds();
		int lowest = horizontal ? a.x : a.y;
		int highest = (horizontal ? b.x + b.width : b.y + b.height) - sashSize;
		int pos = horizontal ? e.x : e.y;
		// Only the sash next to a protected child is limited.
		if (noHideLeft && sashStart <= (horizontal ? a.x + a.width : a.y + a.height)) {
			pos = Math.max(pos, lowest + MIN_SIZE);
		}
		if (noHideRight && sashStart + sashSize >= (horizontal ? b.x : b.y)) {
			pos = Math.min(pos, highest - MIN_SIZE);
		}
		if (horizontal) {
			e.x = pos;
		} else {
			e.y = pos;
		}
	}
}
