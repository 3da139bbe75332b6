package com.brametix.util.file;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FilenameUtils;
import org.mozilla.universalchardet.UniversalDetector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtil {

	private static final Logger logger = LoggerFactory.getLogger(FileUtil.class);

	/** The detected charset name of a text file (e.g. "UTF-8", "EUC-KR"); null when unknown or unreadable. */
	public static String findCharset(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		try {
			return UniversalDetector.detectCharset(file);
		} catch (IOException e) {
			logger.warn("charset detection failed: {}", path, e);
			return null;
		}
	}

	/** The path without its extension: "/a/b/movie.mp4" gives "/a/b/movie". */
	public static String getExceptExt(String path) {
		return FilenameUtils.removeExtension(path);
	}
}
