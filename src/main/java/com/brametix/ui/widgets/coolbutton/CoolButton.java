package com.brametix.ui.widgets.coolbutton;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * An image button drawn on a Canvas. Built with three images (normal, hover, pressed) it is a push
 * button; with six (the same three, then three for the selected state) it is a toggle button whose
 * selection flips on each release inside it. An optional fill and 1 px outline are drawn behind
 * the image.
 */
public class CoolButton extends Canvas {

	private static final int NORMAL = 0;
	private static final int HOVER = 1;
	private static final int PRESSED = 2;

	private final Image[] images;
	private final Image[] selectedImages;
	private final List<CoolButtonSelectionListener> listeners = new ArrayList<>();

	private boolean selection = false;
	private boolean hover = false;
	private boolean pressed = false;
	private Color backgroundColor;
	private Color strokeColor;

	public CoolButton(Composite parent, Image normal, Image hover, Image pressed) {
		this(parent, new Image[] { normal, hover, pressed }, null);
	}

	public CoolButton(Composite parent, Image normal, Image hover, Image pressed, Image selectedNormal,
			Image selectedHover, Image selectedPressed) {
		this(parent, new Image[] { normal, hover, pressed },
				new Image[] { selectedNormal, selectedHover, selectedPressed });
	}

	private CoolButton(Composite parent, Image[] images, Image[] selectedImages) {
		super(parent, SWT.DOUBLE_BUFFERED);
		this.images = images;
		this.selectedImages = selectedImages;
		addListener(SWT.Paint, e -> paint(e.gc));
		addListener(SWT.MouseEnter, e -> {
			hover = true;
			redraw();
		});
		addListener(SWT.MouseExit, e -> {
			hover = false;
			redraw();
		});
		addListener(SWT.MouseDown, this::mouseDown);
		addListener(SWT.MouseUp, this::mouseUp);
	}

	private void mouseDown(Event e) {
		if (e.button != 1) {
			return;
		}
		pressed = true;
		redraw();
		CoolButtonSelectionEvent event = new CoolButtonSelectionEvent(this);
		for (CoolButtonSelectionListener l : new ArrayList<>(listeners)) {
			l.selectionOnPress(event);
		}
	}

	private void mouseUp(Event e) {
		if (e.button != 1 || !pressed) {
			return;
		}
		pressed = false;
		redraw();
		if (!getClientArea().contains(e.x, e.y)) {
			return;
		}
		if (selectedImages != null) {
			selection = !selection;
		}
		CoolButtonSelectionEvent event = new CoolButtonSelectionEvent(this);
		for (CoolButtonSelectionListener l : new ArrayList<>(listeners)) {
			l.selectionOnRelease(event);
		}
	}

	private Image currentImage() {
		Image[] set = selection && selectedImages != null ? selectedImages : images;
		int state = pressed ? PRESSED : hover ? HOVER : NORMAL;
		return set[state] != null ? set[state] : set[NORMAL];
	}

	private void paint(GC gc) {
		Rectangle area = getClientArea();
		gc.setAdvanced(true);
		gc.setAntialias(SWT.ON);
		if (backgroundColor != null) {
			gc.setBackground(backgroundColor);
			gc.fillRoundRectangle(0, 0, area.width, area.height, 6, 6);
		}
		if (strokeColor != null) {
			gc.setForeground(strokeColor);
			gc.drawRoundRectangle(0, 0, area.width - 1, area.height - 1, 6, 6);
		}
		Image image = currentImage();
		if (image != null && !image.isDisposed()) {
			Rectangle b = image.getBounds();
			gc.drawImage(image, (area.width - b.width) / 2, (area.height - b.height) / 2);
		}
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		int width = 0;
		int height = 0;
		for (Image[] set : new Image[][] { images, selectedImages }) {
			if (set == null) {
				continue;
			}
			for (Image image : set) {
				if (image != null && !image.isDisposed()) {
					Rectangle b = image.getBounds();
					width = Math.max(width, b.width);
					height = Math.max(height, b.height);
				}
			}
		}
		// Room for the outline around the image.
		width += 4;
		height += 4;
		return new Point(wHint == SWT.DEFAULT ? width : wHint, hHint == SWT.DEFAULT ? height : hHint);
	}

	public void addSelectionListener(CoolButtonSelectionListener listener) {
		listeners.add(listener);
	}

	public boolean getSelection() {
		return selection;
	}

	/** Sets the selected state (shown with the selected images) and redraws. */
	public void setSelection(boolean selection) {
		this.selection = selection;
		redraw();
	}

	/** Fill drawn behind the image; null for none. */
	public void setBackgroundColor(Color color) {
		this.backgroundColor = color;
		redraw();
	}

	/** 1 px outline drawn behind the image; null for none. */
	public void setStrokeColor(Color color) {
		this.strokeColor = color;
		redraw();
	}
}
