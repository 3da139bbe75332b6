/*
 * Stand-in for the Eclipse Nebula Gallery widget org.eclipse.nebula.widgets.gallery.Gallery, which
 * is not served by Maven Central. Written from this program's callers (TimelineComp).
 */
package org.eclipse.nebula.widgets.gallery;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * A vertically scrolling canvas of group items, each a header over a grid of its child items. The
 * group renderer places and draws the groups, the item renderer draws the children. A click selects
 * the child item under the mouse (with SWT.MULTI, Ctrl+click adds or removes it); a click on empty
 * space clears the selection. Only child items can be selected.
 */
public class Gallery extends Canvas {

	private final List<GalleryItem> groups = new ArrayList<>();
	private final List<GalleryItem> selection = new ArrayList<>();
	private AbstractGalleryGroupRenderer groupRenderer = new DefaultGalleryGroupRenderer();
	private AbstractGalleryItemRenderer itemRenderer = new DefaultGalleryItemRenderer();
	private boolean lowQualityOnUserAction;
	private int higherQualityDelay;

	private int scrollY;
	private int contentHeight;
	private boolean layoutDirty = true;

	public Gallery(Composite parent, int style) {
		super(parent, style | SWT.V_SCROLL | SWT.DOUBLE_BUFFERED);
		// Registered before any caller's listener, so their MouseDown sees the new selection.
		addListener(SWT.MouseDown, this::onMouseDown);
		addListener(SWT.Paint, this::onPaint);
		addListener(SWT.Resize, e -> changed());
		addListener(SWT.Dispose, e -> {
			for (GalleryItem group : groups.toArray(new GalleryItem[0])) {
				group.dispose();
			}
		});
		ScrollBar bar = getVerticalBar();
		if (bar != null) {
			bar.addListener(SWT.Selection, e -> {
				scrollY = bar.getSelection();
				redraw();
			});
		}
	}

	/** The top-level (group) items, in order. */
	public GalleryItem[] getItems() {
		checkWidget();
		return groups.toArray(new GalleryItem[0]);
	}

	/** The selected child items, in the order they were selected. */
	public GalleryItem[] getSelection() {
		checkWidget();
		return selection.toArray(new GalleryItem[0]);
	}

	/** Disposes the item (and its children), which takes it off the gallery. */
	public void remove(GalleryItem item) {
		checkWidget();
		if (item != null && !item.isDisposed() && item.getGallery() == this) {
			item.dispose();
		}
	}

	/** Disposes all groups and their items. */
	public void removeAll() {
		checkWidget();
		for (GalleryItem group : groups.toArray(new GalleryItem[0])) {
			group.dispose();
		}
	}

	/** Clears text, image and data of the groups. */
	public void clearAll() {
		clearAll(false);
	}

	/** Clears text, image and data of the groups, and when all is true of their children too. */
	public void clearAll(boolean all) {
		checkWidget();
		for (GalleryItem group : groups) {
			group.clear(all);
		}
		changed();
	}

	public void setGroupRenderer(AbstractGalleryGroupRenderer renderer) {
		checkWidget();
		groupRenderer = renderer;
		changed();
	}

	public void setItemRenderer(AbstractGalleryItemRenderer renderer) {
		checkWidget();
		itemRenderer = renderer;
		redraw();
	}

	/** Kept for callers; this gallery always draws at one quality. */
	public void setLowQualityOnUserAction(boolean lowQualityOnUserAction) {
		this.lowQualityOnUserAction = lowQualityOnUserAction;
	}

	/** Kept for callers; this gallery always draws at one quality. */
	public void setHigherQualityDelay(int higherQualityDelay) {
		this.higherQualityDelay = higherQualityDelay;
	}

	void addGroup(GalleryItem group) {
		groups.add(group);
		changed();
	}

	void itemDisposed(GalleryItem item) {
		groups.remove(item);
		selection.remove(item);
		changed();
	}

	/** Items or sizes changed: lay out again before the next paint or hit test. */
	void changed() {
		layoutDirty = true;
		if (!isDisposed()) {
			redraw();
		}
	}

	@Override
	public void redraw() {
		// Renderer settings may have changed without the gallery knowing.
		layoutDirty = true;
		super.redraw();
	}

	private void ensureLayout() {
		if (!layoutDirty) {
			return;
		}
		layoutDirty = false;
		Rectangle area = getClientArea();
		int y = 0;
		GC gc = new GC(this);
		try {
			for (GalleryItem group : groups) {
				y = groupRenderer.layout(gc, group, y, area.width);
			}
		} finally {
			gc.dispose();
		}
		contentHeight = y;
		scrollY = Math.max(0, Math.min(scrollY, contentHeight - area.height));
		ScrollBar bar = getVerticalBar();
		if (bar != null) {
			int max = Math.max(1, contentHeight);
			int thumb = Math.max(1, Math.min(area.height, max));
			if (bar.getMaximum() != max || bar.getThumb() != thumb || bar.getSelection() != scrollY) {
				bar.setValues(scrollY, 0, max, thumb, 20, Math.max(1, area.height));
			}
			bar.setEnabled(contentHeight > area.height);
		}
	}

	private void onPaint(Event e) {
		ensureLayout();
		GC gc = e.gc;
		gc.setAntialias(SWT.ON);
		gc.setInterpolation(SWT.HIGH);
		Rectangle clip = new Rectangle(e.x, e.y + scrollY, e.width, e.height);
		for (GalleryItem group : groups) {
			if (group.bounds != null && group.bounds.intersects(clip)) {
				groupRenderer.draw(gc, group, toView(group.bounds));
			}
			if (!groupRenderer.isExpanded(group)) {
				continue;
			}
			for (GalleryItem item : group.getItems()) {
				if (item.bounds != null && item.bounds.intersects(clip)) {
					itemRenderer.draw(gc, item, toView(item.bounds), selection.contains(item));
				}
			}
		}
	}

	private Rectangle toView(Rectangle r) {
		return new Rectangle(r.x, r.y - scrollY, r.width, r.height);
	}

	private void onMouseDown(Event e) {
		ensureLayout();
		int x = e.x;
		int y = e.y + scrollY;
		GalleryItem hit = null;
		for (GalleryItem group : groups) {
			if (group.bounds != null && group.bounds.contains(x, y)) {
				// A click on a header opens or closes the group (when the renderer allows it).
				if (e.button == 1 && e.count == 1) {
					group.setExpanded(!group.expanded);
				}
				return;
			}
			if (!groupRenderer.isExpanded(group)) {
				continue;
			}
			for (GalleryItem item : group.getItems()) {
				if (item.bounds != null && item.bounds.contains(x, y)) {
					hit = item;
					break;
				}
			}
			if (hit != null) {
				break;
			}
		}

		if (hit == null) {
			selection.clear();
		} else if (e.button == 3) {
			// The context menu works on the selection: keep it when the item is part of it.
			if (!selection.contains(hit)) {
				selection.clear();
				selection.add(hit);
			}
		} else if ((getStyle() & SWT.MULTI) != 0 && (e.stateMask & SWT.MOD1) != 0) {
			// The second press of a double click must not toggle the item back.
			if (e.count == 1) {
				if (!selection.remove(hit)) {
					selection.add(hit);
				}
			}
		} else {
			selection.clear();
			selection.add(hit);
		}
		super.redraw();
	}
}
