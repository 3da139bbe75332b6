package com.brametix.util.file;

import java.io.File;

public class SubTitleUtil {

	/**
	 * Description VLC gives subtitle tracks loaded from files (the player passes it as
	 * --sub-description), so the player can tell them from embedded tracks. Plain ASCII: libVLC's
	 * arguments are not safe for other text on every platform.
	 */
	public static final String DEFAULT_SUBTITLE_DESC = "External Subtitle";

	/** The charset of the .srt file beside the movie (same name), or null when there is none or it is unknown. */
	public static String verifySubtitle(String moviePath) {
		String srtPath = FileUtil.getExceptExt(moviePath) + ".srt";
		if (!new File(srtPath).isFile()) {
			return null;
		}
		return FileUtil.findCharset(srtPath);
	}
}
