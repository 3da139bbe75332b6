/*
 * Stand-in for the Eclipse Nebula Gallery class
 * org.eclipse.nebula.widgets.gallery.AbstractGalleryItemRenderer, which is not served by Maven
 * Central. Written from this program's callers (TimelineComp): the base the gallery draws its items
 * with.
 */
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public abstract class AbstractGalleryItemRenderer {

	/** Draws one child item in the given bounds (view coordinates). */
	protected abstract void draw(GC gc, GalleryItem item, Rectangle bounds, boolean selected);
}
