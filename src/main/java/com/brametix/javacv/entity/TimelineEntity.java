package com.brametix.javacv.entity;

import com.brametix.entity.AMEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.javacv.type.TimelineType;
import com.brametix.util.TimeUtils;

/**
 * A mark in a video: a start time and an optional end time (0 = open), with thumbnails.
 * Sorted by start time.
 */
public class TimelineEntity extends AMEntity implements Comparable<TimelineEntity> {

	private static final long serialVersionUID = 1L;

	private String mediaId;
	private String mediaType;
	private TimelineType timelineType;
	private long timeMs;
	private long timeMsEnd;
	private String label;
	private int thumbSeq;
	private byte[] imageData;
	private byte[] imageDataEnd;
	private transient boolean endPlay;

	/** Copies the movie's id and media type and sets the kind of the mark. */
	public void injectInfo(MovieFileEntity movie, TimelineType type) {
		this.mediaId = movie.getDocId();
		this.mediaType = movie.getMediaType();
		this.timelineType = type;
	}

	public String getTimeStr() {
		return TimeUtils.formatTime(timeMs);
	}

	public String getTimeEndStr() {
		return TimeUtils.formatTime(timeMsEnd);
	}

	/** Length of the span for the slider label: "N분", "N초" under a minute, empty when the end is open. */
	public String getDurationMinStr() {
		if (timeMsEnd <= 0) {
			return "";
		}
		long spanMs = Math.max(0, timeMsEnd - timeMs);
		if (spanMs < 60_000L) {
			return (spanMs / 1000L) + "초";
		}
		return (spanMs / 60_000L) + "분";
	}

	/** The label, or the start time when there is no label. */
	public String getDisplayName() {
		if (label != null && !label.isEmpty()) {
			return label;
		}
		return getTimeStr();
	}

	public boolean isUserType() {
		return timelineType == TimelineType.User;
	}

	@Override
	public int compareTo(TimelineEntity o) {
		return Long.compare(timeMs, o.timeMs);
	}

	public String getMediaId() {
		return mediaId;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public TimelineType getTimelineType() {
		return timelineType;
	}

	public void setTimelineType(TimelineType timelineType) {
		this.timelineType = timelineType;
	}

	public long getTimeMs() {
		return timeMs;
	}

	public void setTimeMs(long timeMs) {
		this.timeMs = timeMs;
	}

	public long getTimeMsEnd() {
		return timeMsEnd;
	}

	public void setTimeMsEnd(long timeMsEnd) {
		this.timeMsEnd = timeMsEnd;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getThumbSeq() {
		return thumbSeq;
	}

	public void setThumbSeq(int thumbSeq) {
		this.thumbSeq = thumbSeq;
	}

	public byte[] getImageData() {
		return imageData;
	}

	public void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}

	public byte[] getImageDataEnd() {
		return imageDataEnd;
	}

	public void setImageDataEnd(byte[] imageDataEnd) {
		this.imageDataEnd = imageDataEnd;
	}

	public boolean isEndPlay() {
		return endPlay;
	}

	public void setEndPlay(boolean endPlay) {
		this.endPlay = endPlay;
	}
}
