package com.brametix.model.type;

/**
 * Speech recognition model sizes offered for AI subtitles.
 */
public enum WhisperModelType {
	tiny, base, small, medium, large
}
