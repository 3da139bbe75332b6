package com.brametix.nebula.nebulaslider;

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
 * A horizontal slider drawn on a Canvas: a bar, the selected part of the bar left of the selector,
 * and a 10 px round selector. The usable width is the client width less the selector width;
 * {@link #xPosition} is the selector's left x (negative = not computed yet).
 */
public class NebulaSliderCustom extends Canvas {

	/** Width and height of the selector, also the height of the bar. */
	protected static final int SELECTOR_SIZE = 10;

	protected int minimum = 0;
	protected int maximum = 100;
	protected int value = 0;

	/** Left x of the selector; negative until computed from the value. */
	protected int xPosition = -1;
	/** True while the left button is held after a press on the slider. */
	protected boolean moving = false;
	/** Selector x minus mouse x at the press, kept while dragging. */
	protected int mouseDeltaX = 0;

	private final Color barColor;
	private final Color selectionColor;
	private final Color selectorColor;

	public NebulaSliderCustom(Composite parent, int style) {
		this(parent, style, new Color(200, 200, 200), new Color(41, 128, 185), new Color(22, 99, 166));
	}

	public NebulaSliderCustom(Composite parent, int style, Color barColor, Color selectionColor, Color selectorColor) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		this.barColor = barColor;
		this.selectionColor = selectionColor;
		this.selectorColor = selectorColor;
		// Only listeners are registered here: subclass fields are not initialised yet.
		addListener(SWT.Paint, e -> paintControl(e.gc));
		addListener(SWT.Resize, e -> {
			xPosition = computeXPosition();
			redraw();
		});
		addMouseListeners();
	}

	/** Usable width: client width less the selector. */
	private int usableWidth() {
		return getClientArea().width - SELECTOR_SIZE;
	}

	/**
	 * Selector's left x for the current value; negative while the slider has no usable width.
	 */
	protected int computeXPosition() {
		int width = usableWidth();
		if (width <= 0) {
			return -1;
		}
		if (maximum <= minimum) {
			return 0;
		}
		return (int) ((long) (value - minimum) * width / (maximum - minimum));
	}

	protected void paintControl(GC gc) {
		gc.setAdvanced(true);
		gc.setAntialias(SWT.ON);
		if (xPosition < 0) {
			xPosition = computeXPosition();
		}
		drawBar(gc);
		drawSelectionPart(gc);
		drawSelector(gc);
	}

	private int barY() {
		return (getClientArea().height - SELECTOR_SIZE) / 2;
	}

	protected void drawBar(GC gc) {
		Rectangle rect = getClientArea();
		gc.setBackground(barColor);
		gc.fillRoundRectangle(0, barY(), rect.width, SELECTOR_SIZE, SELECTOR_SIZE, SELECTOR_SIZE);
	}

	protected void drawSelectionPart(GC gc) {
		if (xPosition < 0) {
			return;
		}
		gc.setBackground(selectionColor);
		gc.fillRoundRectangle(0, barY(), xPosition + SELECTOR_SIZE, SELECTOR_SIZE, SELECTOR_SIZE, SELECTOR_SIZE);
	}

	protected void drawSelector(GC gc) {
		if (xPosition < 0) {
			return;
		}
		gc.setBackground(selectorColor);
		gc.fillOval(xPosition, barY(), SELECTOR_SIZE, SELECTOR_SIZE);
	}

	/**
	 * Left button press: a press off the selector first centres the selector on the mouse; then the
	 * selector follows the mouse until release. Each move fires the selection listeners.
	 */
	protected void addMouseListeners() {
		addListener(SWT.MouseDown, e -> {
			if (e.button != 1) {
				return;
			}
			if (xPosition < 0) {
				xPosition = computeXPosition();
			}
			Rectangle selector = new Rectangle(xPosition, barY(), SELECTOR_SIZE, SELECTOR_SIZE);
			moving = true;
			if (selector.contains(e.x, e.y)) {
				mouseDeltaX = xPosition - e.x;
			} else {
				mouseDeltaX = -SELECTOR_SIZE / 2;
				moveTo(e);
			}
		});
		addListener(SWT.MouseMove, e -> {
			if (moving) {
				moveTo(e);
			}
		});
		addListener(SWT.MouseUp, e -> {
			moving = false;
			mouseDeltaX = 0;
		});
	}

	private void moveTo(Event e) {
		int width = usableWidth();
		if (width <= 0) {
			return;
		}
		xPosition = Math.max(0, Math.min(width, e.x + mouseDeltaX));
		value = minimum + (int) Math.floor((float) xPosition / width * (maximum - minimum));
		Event selection = new Event();
		selection.x = e.x;
		selection.y = e.y;
		selection.stateMask = e.stateMask;
		notifyListeners(SWT.Selection, selection);
		redraw();
	}

	public void addSelectionListener(SelectionListener listener) {
		addListener(SWT.Selection, e -> listener.widgetSelected(new SelectionEvent(e)));
	}

	public void setMinimum(int minimum) {
		this.minimum = minimum;
		setValue(value);
	}

	public void setMaximum(int maximum) {
		this.maximum = maximum;
		setValue(value);
	}

	public int getValue() {
		return value;
	}

	/** Clamps the value into minimum..maximum, moves the selector there and redraws. */
	public void setValue(int value) {
		this.value = Math.max(minimum, Math.min(maximum, value));
		xPosition = computeXPosition();
		redraw();
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		int width = wHint == SWT.DEFAULT ? 100 : wHint;
		int height = hHint == SWT.DEFAULT ? 2 * SELECTOR_SIZE : hHint;
		return new Point(width, height);
	}
}
