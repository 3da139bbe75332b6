package com.brametix.core.web;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Addresses of the pages the player's "미디어 정보" and "재생목록" tabs show. The pages come from the
 * program's own web server on 127.0.0.1, started by the first call here.
 */
public final class WebURL {

	private WebURL() { }

	/** The library's facts of the movie with that file UUID. */
	public static String getMediaInfo(String fileUUID) {
		return address(LocalWebServer.MEDIA_INFO, fileUUID);
	}

	/**
	 * The play list with its current item marked. The file UUID (of the current movie) only makes
	 * the address differ between items; the page always shows the service's current item.
	 */
	public static String getPlayList(String fileUUID) {
		return address(LocalWebServer.PLAY_LIST, fileUUID);
	}

	private static String address(String path, String fileUUID) {
		int port = LocalWebServer.port();
		if (port < 0) return "about:blank";
		String id = fileUUID == null ? "" : URLEncoder.encode(fileUUID, StandardCharsets.UTF_8);
		return "http://127.0.0.1:" + port + path + "?id=" + id;
	}
}
