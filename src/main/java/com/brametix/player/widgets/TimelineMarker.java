/*
 * One pin on a PlaySlider for the start or end of a timeline entry. drawTimelinePart positions the
 * pin through the slider's coordinate helpers and records where it drew it. containsDrawingArea
 * later uses that area for mouse hit tests. An end pin also draws a bar back to the start pin,
 * with the duration.
 */
package com.brametix.player.widgets;

import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.javacv.type.TimelineType;
import com.brametix.ui.AMColor;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;

public class TimelineMarker {

	private PlaySlider parent;
	private TimelineType type = TimelineType.Start;
	private TimelineEntity timelineEntity;
	private Rectangle drawingArea;

	Image image;

	public TimelineMarker(PlaySlider parent, TimelineEntity timelineEntity, TimelineType type) {
		this.parent = parent;
		this.timelineEntity = timelineEntity;
		this.type = type;
	}

	public TimelineType getType() {
		return type;
	}

	public void setType(TimelineType type) {
		this.type = type;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public TimelineEntity getTimelineEntity() {
		return timelineEntity;
	}
	
	public String getSimpleName() {
		if (timelineEntity == null) {
			return "";
		}
		
		if (type == TimelineType.Start) {
			return timelineEntity.getTimeStr();
		}
		
		return timelineEntity.getTimeEndStr();
	}

	public boolean containsDrawingArea(int x, int y) {
		// Before the first paint there is no area, so nothing is hit.
		if (drawingArea == null || drawingArea.contains(x, y) == false) {
			return false;
		}
		return true;
	}
	
	public Rectangle getDrawingArea() {
		return drawingArea;
	}

	protected void drawTimelinePart(GC gc) {
		if (timelineEntity == null || parent == null || parent.isDisposed()) {
			return;
		}

		if (image == null) {
			return;
		}
		gc.setForeground(AMColor.getColor(200, 200, 200));
		gc.setBackground(AMColor.getColor(100, 100, 100));
		
		ImageData imgData = image.getImageData();
		int imgWidth = imgData.width;

		int xPos = 0;
		if (type == TimelineType.Start) {
			xPos = parent.getTimelineXPos(timelineEntity.getTimeMs());
		}else {
			// An end pin is centred on its time, while a start pin's left edge sits on its time.
			xPos = parent.getTimelineXPos(timelineEntity.getTimeMsEnd()) - (imgWidth/2);
		}
		int yPos = parent.getTimelineYPos();
		
		drawingArea = new Rectangle(xPos, yPos, imgWidth, imgData.height);
		gc.drawImage(image, xPos, yPos);
		
		if (type == TimelineType.End) {
			int xPosStart = parent.getTimelineXPos(timelineEntity.getTimeMs());
			// For example, a start x of 100, an end x of 300 and a pin width of 10 put the end pin
			// at 295, so the bar starts at 110 and is 185 wide.
			int width = xPos - xPosStart - imgWidth;
			String duration = timelineEntity.getDurationMinStr();
			gc.fillRoundRectangle(xPosStart + imgWidth, yPos + imgWidth/2, width, 3, 3, 3);
			// The duration label is drawn only when the bar is wider than 40 pixels.
			if (width > 40) {
				gc.drawString(duration, xPosStart + (width/2), yPos - 3, true);
			}
		}
	}
}
