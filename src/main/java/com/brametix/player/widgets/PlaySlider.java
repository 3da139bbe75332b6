/*
 * Seek slider that draws pin markers for timeline entries over the bar and turns mouse input into
 * seeking or timeline actions. setTimelineList builds start and end TimelineMarker objects and
 * repaints. paintControl draws the bar, selection and selector first, then the markers, so they
 * sit on top and record their hit areas. Dragging or releasing updates value and fires selection
 * listeners. Releasing on a marker posts a selected-entity event instead, and double-clicking a
 * marker deletes its entry or clears its end point after confirmation.
 */
package com.brametix.player.widgets;

import com.brametix.indexer.service.TimelineIndexer;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.javacv.type.TimelineType;
import com.brametix.nebula.nebulaslider.NebulaSliderCustom;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.nebula.widgets.opal.commons.SelectionListenerUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class PlaySlider extends NebulaSliderCustom {

	private IEventBroker eventBroker;
	
	Image startPinImage = null;
	Image endPinImage = null;
	/**
	 * These hold the start pin's size and are set only by the five-argument constructor. The other
	 * constructor leaves the pin images null, so no marker is drawn.
	 */
	int imageWidth = 0;
	int imageHeight = 0;
	
	List<TimelineMarker> timelineMarkList = new ArrayList<>();
	long totalMs = 0;
	
	public PlaySlider(Composite parent, int style) {
		super(parent, style);
	}
	
	public PlaySlider(Composite parent, int style, Color barColor, Color barSelectionColor, Color selectorColor) {
		super(parent, style, barColor, barSelectionColor, selectorColor);
		startPinImage = AMImages.Timeline_StartPin.getImage();
		imageWidth = startPinImage.getImageData().width;
		imageHeight = startPinImage.getImageData().height;
		endPinImage = AMImages.Timeline_EndPin.getImage();
	}
	
	public void setEventBroker(IEventBroker eventBroker) {
		this.eventBroker = eventBroker;
	}

	/**
	 * 타임라인 설정
	 * 
	 * @param timelineList
	 * @param totalMs
	 */
	public void setTimelineList(List<TimelineEntity> timelineList, long totalMs) {
		timelineMarkList.clear();
		for (TimelineEntity entity : timelineList) {
			TimelineMarker startMarker = new TimelineMarker(this, entity, TimelineType.Start);
			startMarker.setImage(startPinImage);
			timelineMarkList.add(startMarker);
			// An end time of 0 or 1 means there is no end point, so the entity gets only a start
			// pin.
			if (entity.getTimeMsEnd() > 1) {
				TimelineMarker endMarker = new TimelineMarker(this, entity, TimelineType.End);
				endMarker.setImage(endPinImage);
				timelineMarkList.add(endMarker);
			}
		}
		this.totalMs = totalMs;
		this.redraw();
	}
	
	/**
	 * This compares against the first marker's media id only; an empty list or a failing
	 * comparison gives false.
	 */
	public boolean isSameMedia(TimelineEntity entity) {
		if (timelineMarkList.isEmpty()) {
			return false;
		}
		try {
			if (timelineMarkList.get(0).getTimelineEntity().getMediaId().equals(entity.getMediaId()) == false) {
				return false;
			}
			return true;
		}catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	@Override
	protected void paintControl(GC gc) {
		gc.setAdvanced(true);
		gc.setAntialias(SWT.ON);
		if (xPosition < 0) {
			xPosition = computeXPosition();
		}
		drawBar(gc);
		drawSelectionPart(gc);
		drawSelector(gc);
		drawTimeline(gc);
	}
	
	public Image getStartPinImage() {
		return startPinImage;
	}

	public void setStartPinImage(Image startPinImage) {
		this.startPinImage = startPinImage;
	}

	public Image getEndPinImage() {
		return endPinImage;
	}

	public void setEndPinImage(Image endPinImage) {
		this.endPinImage = endPinImage;
	}
	
	/**
	 * This reduces to timeMs / totalMs of the track width. With totalMs 100000, timeMs 25000 and a
	 * client width minus SELECTOR_SIZE of 500, the pin x is 125.
	 */
	public int getTimelineXPos(long timeMs) {
		float percentPos = (timeMs * 1f) / totalMs * (maximum - minimum);
		int originalWidth = (getClientArea().width - SELECTOR_SIZE);
		float coeff = percentPos / (maximum - minimum);
		return (int)(coeff * originalWidth);
	}
	
	public int getTimelineYPos() {
		Rectangle rect = getClientArea();
		// This puts the pin's bottom edge on the selector's top edge.
		return (rect.height - SELECTOR_SIZE) / 2 - imageHeight;
	}
	
	protected void drawTimeline(GC gc) {
		if (timelineMarkList == null || timelineMarkList.isEmpty()) {
			return;
		}
		
		for (TimelineMarker marker : timelineMarkList) {
			marker.drawTimelinePart(gc);
		}
	}

	@Override
	protected void addMouseListeners() {
		addListener(SWT.MouseDown, e -> {
			if (e.button != 1)
				return;

			if (e.count == 2) {
				/*
				 * slider에 더블클릭 등록 (타임라인 삭제/해제)
				 *  시작 마커면 해당 타임라인 삭제
				 *  종료 마커면 종료지점 마킹해제
				 */
				TimelineMarker marker = getTimelineMarker(e.x, e.y);
				// A start marker's entry is removed from the index. An end marker only has its end
				// time set to 0 and is re-indexed. Both post the same deleted-item topic.
				if (marker != null) {
					String msg = "["+marker.getSimpleName()+"] 타임라인을 삭제하시겠습니까 ? ";
					if (marker.getType() == TimelineType.End) {
						msg = "["+marker.getSimpleName()+"] 바로 앞 타임라인에 지정된 종료지점 마킹을 해제하시겠습니까 ? ";
					}
					try {
						if (AMDialog.isConfirmed(getShell(), "삭제 또는 해제", msg)) {
							TimelineEntity entity = marker.getTimelineEntity();
							if (marker.getType() == TimelineType.Start) {
								TimelineIndexer.getInstance().deleteIndex(entity.getDocId());
								if (eventBroker != null) {
									eventBroker.post("TOPIC_BRAMETIX/DELETED_ENTITYITEM", entity);
								}
							}else {
								entity.setTimeMsEnd(0);
								TimelineIndexer.getInstance().updateIndex(entity);
								if (eventBroker != null) {
									eventBroker.post("TOPIC_BRAMETIX/DELETED_ENTITYITEM", entity);
								}
							}
						}
					}catch(IOException ioe) {
						ioe.printStackTrace();
					}
				}
				return;
			}
			
			int y = (getClientArea().height - SELECTOR_SIZE) / 2;
			Rectangle rect = new Rectangle(xPosition, y, SELECTOR_SIZE, SELECTOR_SIZE);
			rect.contains(e.x, e.y);

			// Any left press starts a drag; mouseDeltaX keeps the gap between the selector and the
			// pointer so the selector does not jump while moving.
			moving = true;
			mouseDeltaX = xPosition - e.x;
		});

		addListener(SWT.MouseUp, e -> {
			// The delta is cleared before it is used, so on release the selector lands at the
			// pointer's x.
			moving = false;
			mouseDeltaX = 0;

			if (e.button != 1)
				return;

			xPosition = e.x + mouseDeltaX;
			if (xPosition < 0)
				xPosition = 0;
			int originalWidth = (getClientArea().width - SELECTOR_SIZE);
			if (xPosition > originalWidth)
				xPosition = originalWidth;

			// For example, with a track width of 500, max 10000 and min 0, a release at x 250
			// gives ratio 0.5 and value 5000.
			float ratio = (float) xPosition / originalWidth;
			value = (int) Math.floor(ratio * (maximum - minimum));
			
			TimelineMarker marker = getTimelineMarker(e.x, e.y);
			// Releasing away from any marker seeks. Releasing over a marker posts the entity
			// instead, with endPlay false for a start pin and true for an end pin.
			if (marker == null) {
				SelectionListenerUtil.fireSelectionListeners(this, e);
				redraw();
			}else {
				// 이벤트 발송
				if (eventBroker != null) {
					TimelineEntity entity = marker.getTimelineEntity();
					if (marker.getType() == TimelineType.Start) {
						entity.setEndPlay(false);
					}else {
						entity.setEndPlay(true);
					}
					eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", entity);
				}
			}
		});

		addListener(SWT.MouseMove, e -> {
			// The position updates only while a press has started a drag, and selection fires on
			// each move so seeking follows the pointer.
			if (!moving)
				return;
			xPosition = e.x + mouseDeltaX;
			if (xPosition < 0)
				xPosition = 0;
			int originalWidth = (getClientArea().width - SELECTOR_SIZE);
			if (xPosition > originalWidth)
				xPosition = originalWidth;

			float ratio = (float) xPosition / originalWidth;
			value = (int) Math.floor(ratio * (maximum - minimum));
			SelectionListenerUtil.fireSelectionListeners(this, e);
			redraw();
			
		});
	}
	/**
	 * Returns the first marker in list order whose last drawn area contains the point, or null if
	 * none does; areas exist only after a paint.
	 */
	protected TimelineMarker getTimelineMarker(int x , int y) {
		TimelineMarker retMarker = null;
		for(TimelineMarker marker : timelineMarkList) {
			if (marker.containsDrawingArea(x, y)) {
				retMarker = marker;
				break;
			}
		}
		return retMarker;
	}
}
