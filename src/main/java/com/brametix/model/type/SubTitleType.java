package com.brametix.model.type;

public enum SubTitleType {
	/** Subtitles embedded in the video file. */
	Embed,
	/** No subtitles. */
	None
}
