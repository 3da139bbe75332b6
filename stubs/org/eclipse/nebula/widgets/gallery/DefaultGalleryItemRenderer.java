/*
 * Stand-in for the Eclipse Nebula Gallery class
 * org.eclipse.nebula.widgets.gallery.DefaultGalleryItemRenderer, which is not served by Maven
 * Central. Written from this program's callers (TimelineComp).
 */
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Draws an item as its image scaled to fit the cell (aspect kept, centred) above one line of text,
 * with a selection frame, and the images of the top-left overlay data key over the image's corner.
 */
public class DefaultGalleryItemRenderer extends AbstractGalleryItemRenderer {

	/** Data key of an Image[] drawn, left to right, in the item's top-left corner. */
	private static final String OVERLAY_TOP_LEFT = "org.eclipse.nebula.widget.gallery.topLeftOverlay";

	private static final int PADDING = 3;

	@Override
	protected void draw(GC gc, GalleryItem item, Rectangle bounds, boolean selected) {
		Color selection = gc.getDevice().getSystemColor(SWT.COLOR_LIST_SELECTION);
		if (selected) {
			gc.setBackground(selection);
			gc.fillRoundRectangle(bounds.x, bounds.y, bounds.width, bounds.height, 8, 8);
		} else if (item.background != null) {
			gc.setBackground(item.background);
			gc.fillRectangle(bounds);
		}

		gc.setFont(item.getFont());
		String text = item.getText();
		int textHeight = text.isEmpty() ? 0 : gc.getFontMetrics().getHeight() + PADDING;

		int areaW = bounds.width - 2 * PADDING;
		int areaH = bounds.height - 2 * PADDING - textHeight;
		Image image = item.getImage();
		Rectangle drawn = new Rectangle(bounds.x + PADDING, bounds.y + PADDING, 0, 0);
		if (image != null && !image.isDisposed() && areaW > 0 && areaH > 0) {
			Rectangle ib = image.getBounds();
			double scale = Math.min((double) areaW / ib.width, (double) areaH / ib.height);
			int w = Math.max(1, (int) (ib.width * scale));
			int h = Math.max(1, (int) (ib.height * scale));
			drawn = new Rectangle(bounds.x + PADDING + (areaW - w) / 2, bounds.y + PADDING + (areaH - h) / 2, w, h);
			gc.drawImage(image, 0, 0, ib.width, ib.height, drawn.x, drawn.y, w, h);
		}

		Object overlay = item.getData(OVERLAY_TOP_LEFT);
		if (overlay instanceof Image[]) {
			int x = drawn.x;
			for (Image o : (Image[]) overlay) {
				if (o == null || o.isDisposed()) {
					continue;
				}
				gc.drawImage(o, x, drawn.y);
				x += o.getBounds().width;
			}
		}

		if (textHeight > 0) {
			Color foreground = selected ? gc.getDevice().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT)
					: item.foreground != null ? item.foreground : item.getGallery().getForeground();
			gc.setForeground(foreground);
			String shown = fit(gc, text, areaW);
			int tw = gc.textExtent(shown).x;
			gc.drawString(shown, bounds.x + PADDING + Math.max(0, (areaW - tw) / 2),
					bounds.y + bounds.height - PADDING - textHeight + PADDING, true);
		}
	}

	/** The text, cut and ended with "..." when wider than width. */
	private static String fit(GC gc, String text, int width) {
		if (gc.textExtent(text).x <= width) {
			return text;
		}
		for (int n = text.length() - 1; n > 0; n--) {
			String cut = text.substring(0, n) + "...";
			if (gc.textExtent(cut).x <= width) {
				return cut;
			}
		}
		return "";
	}
}
