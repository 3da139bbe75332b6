/*
 * Stand-in for the Eclipse Nebula Gallery class
 * org.eclipse.nebula.widgets.gallery.DefaultGalleryGroupRenderer, which is not served by Maven
 * Central. Written from this program's callers (TimelineComp).
 */
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Groups as a title bar (image scaled to at most the max image size, then the text) over a grid of
 * item cells of the item size. Columns are as many as fit with the minimum margin between cells;
 * with auto margin the spare width is shared out as equal gaps.
 */
public class DefaultGalleryGroupRenderer extends AbstractGalleryGroupRenderer {

	private static final int TITLE_PADDING = 4;

	private int itemWidth = 80;
	private int itemHeight = 80;
	private int minMargin = 5;
	private boolean autoMargin = false;
	private boolean alwaysExpanded = false;
	private int maxImageWidth = 16;
	private int maxImageHeight = 16;

	public void setItemWidth(int itemWidth) {
		this.itemWidth = Math.max(1, itemWidth);
	}

	public void setItemHeight(int itemHeight) {
		this.itemHeight = Math.max(1, itemHeight);
	}

	public void setMinMargin(int minMargin) {
		this.minMargin = Math.max(0, minMargin);
	}

	public void setAutoMargin(boolean autoMargin) {
		this.autoMargin = autoMargin;
	}

	public void setAlwaysExpanded(boolean alwaysExpanded) {
		this.alwaysExpanded = alwaysExpanded;
	}

	public void setMaxImageWidth(int maxImageWidth) {
		this.maxImageWidth = Math.max(0, maxImageWidth);
	}

	public void setMaxImageHeight(int maxImageHeight) {
		this.maxImageHeight = Math.max(0, maxImageHeight);
	}

	@Override
	protected boolean isExpanded(GalleryItem group) {
		return alwaysExpanded || group.expanded;
	}

	@Override
	protected int layout(GC gc, GalleryItem group, int y, int width) {
		gc.setFont(group.getFont());
		int textHeight = gc.getFontMetrics().getHeight();
		int imageHeight = group.getImage() != null ? maxImageHeight : 0;
		int titleHeight = Math.max(textHeight, imageHeight) + 2 * TITLE_PADDING;
		group.bounds = new Rectangle(0, y, width, titleHeight);
		y += titleHeight;

		GalleryItem[] children = group.getItems();
		if (!isExpanded(group)) {
			for (GalleryItem child : children) {
				child.bounds = null;
			}
			return y;
		}
		if (children.length == 0) {
			return y;
		}
		int columns = Math.max(1, (width - minMargin) / (itemWidth + minMargin));
		int margin = minMargin;
		if (autoMargin) {
			margin = Math.max(minMargin, (width - columns * itemWidth) / (columns + 1));
		}
		for (int i = 0; i < children.length; i++) {
			int col = i % columns;
			int row = i / columns;
			children[i].bounds = new Rectangle(margin + col * (itemWidth + margin),
					y + margin + row * (itemHeight + margin), itemWidth, itemHeight);
		}
		int rows = (children.length + columns - 1) / columns;
		return y + margin + rows * (itemHeight + margin);
	}

	@Override
	protected void draw(GC gc, GalleryItem group, Rectangle bounds) {
		Color background = group.background != null ? group.background
				: gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
		Color foreground = group.foreground != null ? group.foreground
				: gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
		gc.setBackground(background);
		gc.fillRectangle(bounds);

		int x = bounds.x + TITLE_PADDING;
		Image image = group.getImage();
		if (image != null && !image.isDisposed() && maxImageWidth > 0 && maxImageHeight > 0) {
			Rectangle ib = image.getBounds();
			double scale = Math.min(1.0,
					Math.min((double) maxImageWidth / ib.width, (double) maxImageHeight / ib.height));
			int w = Math.max(1, (int) (ib.width * scale));
			int h = Math.max(1, (int) (ib.height * scale));
			gc.drawImage(image, 0, 0, ib.width, ib.height, x, bounds.y + (bounds.height - h) / 2, w, h);
			x += w + TITLE_PADDING;
		}
		gc.setFont(group.getFont());
		gc.setForeground(foreground);
		int textHeight = gc.getFontMetrics().getHeight();
		gc.drawString(group.getText(), x, bounds.y + (bounds.height - textHeight) / 2, true);
	}
}
