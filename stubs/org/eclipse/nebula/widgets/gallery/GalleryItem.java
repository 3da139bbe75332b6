/*
 * Stand-in for the Eclipse Nebula Gallery class org.eclipse.nebula.widgets.gallery.GalleryItem,
 * which is not served by Maven Central. Written from this program's callers (TimelineComp).
 */
package org.eclipse.nebula.widgets.gallery;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Item;

/**
 * An item of a {@link Gallery}: made on the gallery it is a group, made on a group it is one of the
 * group's child items. Disposing an item disposes its children, removes it from its parent and fires
 * its dispose listeners.
 */
public class GalleryItem extends Item {

	private final Gallery gallery;
	private final GalleryItem parentItem;
	private final List<GalleryItem> children = new ArrayList<>();

	Color background;
	Color foreground;
	private Font font;
	boolean expanded;
	/** Position in content coordinates, set by the group renderer's layout; null when not shown. */
	Rectangle bounds;

	/** A group at the end of the gallery's top-level items. */
	public GalleryItem(Gallery parent, int style) {
		super(parent, style);
		this.gallery = parent;
		this.parentItem = null;
		parent.addGroup(this);
	}

	/** A child item at the end of the group's items. */
	public GalleryItem(GalleryItem parent, int style) {
		super(parent, style);
		if (parent.parentItem != null) {
			SWT.error(SWT.ERROR_INVALID_ARGUMENT);
		}
		this.gallery = parent.gallery;
		this.parentItem = parent;
		parent.children.add(this);
		gallery.changed();
	}

	@Override
	protected void checkSubclass() {
	}

	Gallery getGallery() {
		return gallery;
	}

	GalleryItem getParentItem() {
		return parentItem;
	}

	/** The child items of a group, in order (a copy). */
	public GalleryItem[] getItems() {
		checkWidget();
		return children.toArray(new GalleryItem[0]);
	}

	@Override
	public void setText(String string) {
		super.setText(string);
		gallery.changed();
	}

	@Override
	public void setImage(Image image) {
		super.setImage(image);
		gallery.changed();
	}

	public void setBackground(Color color) {
		checkWidget();
		background = color;
		gallery.redraw();
	}

	public void setForeground(Color color) {
		checkWidget();
		foreground = color;
		gallery.redraw();
	}

	/** The item's own font, else the gallery's. */
	public Font getFont() {
		checkWidget();
		return font != null && !font.isDisposed() ? font : gallery.getFont();
	}

	public void setFont(Font font) {
		checkWidget();
		this.font = font;
		gallery.changed();
	}

	public void setExpanded(boolean expanded) {
		checkWidget();
		this.expanded = expanded;
		gallery.changed();
	}

	/** Clears text, image and data (and, when all, the children's too). */
	void clear(boolean all) {
		super.setText("");
		super.setImage(null);
		setData(null);
		if (all) {
			for (GalleryItem child : children) {
				child.clear(true);
			}
		}
	}

	@Override
	public void dispose() {
		if (isDisposed()) {
			return;
		}
		for (GalleryItem child : children.toArray(new GalleryItem[0])) {
			child.dispose();
		}
		super.dispose();
		if (parentItem != null) {
			parentItem.children.remove(this);
		}
		gallery.itemDisposed(this);
	}
}
