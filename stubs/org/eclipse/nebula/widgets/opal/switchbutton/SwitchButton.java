/*
 * Stand-in for the Eclipse Nebula Opal "SwitchButton" widget
 * (org.eclipse.nebula.widgets.opal.switchbutton), which is not served by Maven Central. Written
 * from this program's callers: an on/off switch with a text beside it.
 */
package org.eclipse.nebula.widgets.opal.switchbutton;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * A switch (a track with a round knob, on the right and coloured when on) followed by a text.
 * A click toggles it and fires the selection listeners.
 */
public class SwitchButton extends Canvas {

	private static final int TRACK_WIDTH = 28;
	private static final int GAP = 5;

	private boolean selection;
	private String text = "";
	private int marginX = 2;
	private int marginY = 2;
	private boolean pressed;

	public SwitchButton(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addListener(SWT.Paint, e -> paint(e.gc));
		addListener(SWT.MouseDown, e -> pressed = e.button == 1);
		addListener(SWT.MouseUp, this::mouseUp);
	}

	private void mouseUp(Event e) {
		if (e.button != 1 || !pressed) {
			return;
		}
		pressed = false;
		if (!isEnabled() || !getClientArea().contains(e.x, e.y)) {
			return;
		}
		setSelection(!selection);
		Event event = new Event();
		event.x = e.x;
		event.y = e.y;
		event.stateMask = e.stateMask;
		notifyListeners(SWT.Selection, event);
	}

	private void paint(GC gc) {
		Rectangle area = getClientArea();
		gc.setAdvanced(true);
		gc.setAntialias(SWT.ON);
		Point t = gc.textExtent(text);
		int trackHeight = Math.max(8, Math.min(area.height, t.y) - 2 * marginY);
		int y = (area.height - trackHeight) / 2;
		Color on = getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN);
		Color off = getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
		gc.setBackground(selection ? on : off);
		gc.fillRoundRectangle(marginX, y, TRACK_WIDTH, trackHeight, trackHeight, trackHeight);
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		int knobX = selection ? marginX + TRACK_WIDTH - trackHeight : marginX;
		gc.fillOval(knobX + 1, y + 1, trackHeight - 2, trackHeight - 2);
		gc.setForeground(getForeground());
		gc.drawText(text, marginX + TRACK_WIDTH + GAP, (area.height - t.y) / 2, true);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		GC gc = new GC(this);
		Point t;
		try {
			t = gc.textExtent(text);
		} finally {
			gc.dispose();
		}
		int width = 2 * marginX + TRACK_WIDTH + GAP + t.x;
		int height = 2 * marginY + t.y;
		return new Point(wHint == SWT.DEFAULT ? width : wHint, hHint == SWT.DEFAULT ? height : hHint);
	}

	public void addSelectionListener(SelectionListener listener) {
		addListener(SWT.Selection, e -> listener.widgetSelected(new SelectionEvent(e)));
	}

	public boolean getSelection() {
		return selection;
	}

	public void setSelection(boolean selection) {
		this.selection = selection;
		redraw();
	}

	/** Space left and right (x) and above and below (y) the switch. */
	public void setInsideMargin(int x, int y) {
		this.marginX = x;
		this.marginY = y;
		redraw();
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		redraw();
	}
}
