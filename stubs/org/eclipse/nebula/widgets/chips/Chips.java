/*
 * Stand-in for the Eclipse Nebula "Chips" widget (org.eclipse.nebula.widgets.chips), which is not
 * served by Maven Central. Written from this program's callers: a button drawn on a Canvas.
 */
package org.eclipse.nebula.widgets.chips;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * A rounded button with an optional image and text. The chip is filled with the chip colour, the
 * hover colour under the mouse, or the pushed-state colour while selected. With SWT.PUSH each
 * click toggles the selection; every click fires the selection listeners.
 */
public class Chips extends Canvas {

	private static final int PAD = 4;
	private static final int GAP = 4;

	private final boolean push;
	private Image image;
	private String text = "";
	private Color chipsBackground;
	private Color hoverBackground;
	private Color pushedStateBackground;
	private boolean selection;
	private boolean hover;
	private boolean pressed;

	public Chips(Composite parent, int style) {
		super(parent, SWT.DOUBLE_BUFFERED);
		// Only SWT.PUSH is read from the style; other Nebula Chips styles such as SWT.CHECK and
		// SWT.CLOSE change nothing in this stub, unlike the real widget, which draws a check mark
		// or a close button for them.
		this.push = (style & SWT.PUSH) != 0;
		addListener(SWT.Paint, e -> paint(e.gc));
		addListener(SWT.MouseEnter, e -> {
			hover = true;
			redraw();
		});
		addListener(SWT.MouseExit, e -> {
			hover = false;
			redraw();
		});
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
		if (push) {
			selection = !selection;
		}
		redraw();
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
		Color fill = chipsBackground;
		if (selection && pushedStateBackground != null) {
			fill = pushedStateBackground;
		}
		if (hover && hoverBackground != null) {
			fill = hoverBackground;
		}
		if (fill != null) {
			gc.setBackground(fill);
			gc.fillRoundRectangle(0, 0, area.width, area.height, area.height / 2, area.height / 2);
		}
		Point content = contentSize(gc);
		int x = (area.width - content.x) / 2;
		if (image != null && !image.isDisposed()) {
			Rectangle b = image.getBounds();
			gc.drawImage(image, x, (area.height - b.height) / 2);
			x += b.width + GAP;
		}
		if (!text.isEmpty()) {
			Point t = gc.textExtent(text);
			gc.setForeground(getForeground());
			gc.drawText(text, x, (area.height - t.y) / 2, true);
		}
	}

	private Point contentSize(GC gc) {
		int width = 0;
		int height = 0;
		if (image != null && !image.isDisposed()) {
			Rectangle b = image.getBounds();
			width = b.width;
			height = b.height;
		}
		if (!text.isEmpty()) {
			Point t = gc.textExtent(text);
			width += (width > 0 ? GAP : 0) + t.x;
			height = Math.max(height, t.y);
		}
		return new Point(width, height);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		GC gc = new GC(this);
		Point content;
		try {
			content = contentSize(gc);
		} finally {
			gc.dispose();
		}
		int width = content.x + 2 * PAD + (text.isEmpty() ? 0 : content.y);
		int height = content.y + 2 * PAD;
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

	public void setChipsBackground(Color color) {
		this.chipsBackground = color;
		redraw();
	}

	public void setHoverBackground(Color color) {
		this.hoverBackground = color;
		redraw();
	}

	public void setPushedStateBackground(Color color) {
		this.pushedStateBackground = color;
		redraw();
	}

	public void setImage(Image image) {
		this.image = image;
		redraw();
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		redraw();
	}
}
