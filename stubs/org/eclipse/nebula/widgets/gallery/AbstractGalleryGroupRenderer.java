/*
 * Stand-in for the Eclipse Nebula Gallery class
 * org.eclipse.nebula.widgets.gallery.AbstractGalleryGroupRenderer, which is not served by Maven
 * Central. Written from this program's callers (TimelineComp): the base the gallery lays out and
 * draws its groups with.
 */
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public abstract class AbstractGalleryGroupRenderer {

	/**
	 * Places the group's header and, when it is open, its child items, from the content position y
	 * across the given width (sets their bounds; children of a closed group get none).
	 *
	 * @return the content position below the group
	 */
	protected abstract int layout(GC gc, GalleryItem group, int y, int width);

	/** Whether the group shows its children. */
	protected abstract boolean isExpanded(GalleryItem group);

	/** Draws the group's header in the given bounds (view coordinates). */
	protected abstract void draw(GC gc, GalleryItem group, Rectangle bounds);
}
