/*
 * Serves HTML pages from a static HTTP server that port() starts on first use. There is a
 * media-info page for one library movie chosen by UUID, a page listing the shared PlayListService
 * items, and a select link that changes the current item and redirects back. Each page method
 * returns HTML, which handler() wraps into a UTF-8 response, or returns null once it has already
 * answered on its own. The play list is read and changed here on server threads while the UI
 * thread uses it too, which is why PlayListService synchronizes.
 */
package com.brametix.core.web;

import com.brametix.conf.ConfigManager;
import com.brametix.core.web.PlayListService.PlayItem;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.util.TimeUtils;
import com.brametix.util.Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The small HTTP server on 127.0.0.1 behind {@link WebURL}: the media-info page, the play-list page
 * and the play list's select link. Started on first use, on the configured port (0 = a free one).
 */
final class LocalWebServer {
	private static final Logger logger = LoggerFactory.getLogger(LocalWebServer.class);
	/**
	 * HttpServer sends a request to the context with the longest matching path prefix, so
	 * /playlist/select reaches select while /playlist reaches the list page.
	 */
	static final String MEDIA_INFO = "/mediainfo";
	static final String PLAY_LIST = "/playlist";
	static final String SELECT = "/playlist/select";

	/** Same black as the tabs' start page. */
	private static final String STYLE = "<style>body{margin:0;padding:12px;background:#000;color:#d8d8e0;"
			+ "font:13px sans-serif}h3{margin:0 0 10px;color:#fff}table{border-collapse:collapse}"
			+ "th{text-align:left;color:#8c8fa8;font-weight:normal;padding:3px 12px 3px 0;white-space:nowrap}"
			+ "td{padding:3px 0;word-break:break-all}img{max-width:100%;margin-bottom:10px}"
			+ "ol{margin:0;padding-left:24px}li{padding:4px 6px}a{color:#d8d8e0;text-decoration:none}"
			+ "li.cur{background:#282a3a}li.cur a{color:#fff;font-weight:bold}.t{color:#8c8fa8}</style>";

	/**
	 * Stays null until a start succeeds; a failed start leaves it null, so the next port() call
	 * tries again.
	 */
	private static HttpServer server;

	private LocalWebServer() { }

	/** The server's port, starting it if needed; -1 when it cannot be started. */
	static synchronized int port() {
		if (server == null) {
			try {
				server = start(ConfigManager.instance().videoConfig().webPort);
			} catch (Exception e) {
				logger.error("local web server did not start", e);
				return -1;
			}
		}
		// Gives the port actually bound, which is the one the system chose when 0 was configured.
		return server.getAddress().getPort();
	}

	private static HttpServer start(int port) throws Exception {
		// Bound to the loopback address, so only local clients can connect; backlog 0 means the
		// system default.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.createContext(MEDIA_INFO, handler(LocalWebServer::mediaInfo));
		s.createContext(PLAY_LIST, handler(x -> playList()));
		s.createContext(SELECT, handler(LocalWebServer::select));
		// Each request runs on a pooled daemon thread, so requests can overlap and do not keep the
		// JVM alive.
		s.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "local-web");
			t.setDaemon(true);
			return t;
		}));
		// The server's dispatcher thread takes its daemon flag from the thread that starts it;
		// started from a daemon thread, it does not keep the program alive after the workbench ends.
		Thread starter = new Thread(s::start, "local-web-start");
		starter.setDaemon(true);
		starter.start();
		// Waits until start() has returned, so the server is running before port() reports its
		// port.
		starter.join();
		logger.info("local web server on 127.0.0.1:{}", s.getAddress().getPort());
		return s;
	}

	private interface Page {
		String html(HttpExchange exchange) throws Exception;
	}

	/**
	 * Any exception from a page becomes a 500 page showing the escaped message; no-store makes the
	 * browser fetch the play list again on every visit.
	 */
	private static HttpHandler handler(Page page) {
		return exchange -> {
			int status = 200;
			String html;
			try {
				html = page.html(exchange);
			} catch (Exception e) {
				logger.error("page error: {}", exchange.getRequestURI(), e);
				status = 500;
				html = page("오류", "<p>" + esc(String.valueOf(e.getMessage())) + "</p>");
			}
			if (html == null) return; // already answered (redirect)
			byte[] body = html.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
			exchange.getResponseHeaders().set("Cache-Control", "no-store");
			// The body length is known in advance, so the response is sent with a fixed length.
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		};
	}

	private static String mediaInfo(HttpExchange exchange) throws IOException {
		String id = param(exchange, "id");
		// A missing or blank id goes straight to the not-found page without a library query.
		MovieFileEntity m = Utils.isEmpty(id) ? null : AMDB.getMovieFileDB().getMovieFileOneFromUUID(id);
		if (m == null) {
			return page("미디어 정보", "<p>미디어 정보를 찾을 수 없습니다.</p>");
		}
		StringBuilder b = new StringBuilder();
		byte[] thumb = m.getThumb();
		if (thumb != null && thumb.length > 0) {
			// Compares the first two bytes with the start of the PNG signature; any other image is
			// labelled JPEG in the data URI.
			boolean png = thumb.length > 1 && (thumb[0] & 0xff) == 0x89 && thumb[1] == 'P';
			b.append("<img src=\"data:image/").append(png ? "png" : "jpeg").append(";base64,")
					.append(Base64.getEncoder().encodeToString(thumb)).append("\">");
		}
		String folder = Utils.isEmpty(m.getFilePath()) ? null : new File(m.getFilePath()).getParent();
		Integer sec = m.getVideoLengthFile();
		b.append("<h3>").append(esc(Utils.isNotEmpty(m.getTitle()) ? m.getTitle() : m.getFileName())).append("</h3><table>");
		row(b, "제목", m.getTitle());
		row(b, "파일명", m.getFileFullName());
		row(b, "폴더", folder);
		row(b, "확장자", m.getFileExt());
		// Converts seconds to milliseconds in long arithmetic, e.g. 125 becomes 125000L.
		row(b, "재생시간", sec == null ? null : TimeUtils.formatTime(sec * 1000L));
		row(b, "미디어 유형", m.getMediaType());
		row(b, "출시일", m.getReleasedDate());
		row(b, "파트 번호", m.getPartNo());
		b.append("</table>");
		return page("미디어 정보", b.toString());
	}

	private static String playList() {
		PlayListService service = PlayListService.getInstance();
		// Iterates over a copy, so list changes on other threads do not disturb the loop; the
		// current item is matched by equals, that is, by its source entity.
		List<PlayItem> items = service.items();
		PlayItem current = service.getPlayItem();
		if (items.isEmpty()) {
			return page("재생목록", "<p>재생 목록이 비어 있습니다.</p>");
		}
		StringBuilder b = new StringBuilder("<ol>");
		for (int i = 0; i < items.size(); i++) {
			PlayItem item = items.get(i);
			b.append(item.equals(current) ? "<li class=\"cur\">" : "<li>")
					.append("<a href=\"").append(SELECT).append("?index=").append(i).append("\">")
					.append(esc(item.movieFile.getFileName()));
			// Timeline marks also show their position in the movie.
			if (item.srcItem instanceof TimelineEntity) {
				b.append(" <span class=\"t\">").append(TimeUtils.formatTime(((TimelineEntity) item.srcItem).getTimeMs()))
						.append("</span>");
			}
			b.append("</a></li>");
		}
		return page("재생목록", b.append("</ol>").toString());
	}

	/** Makes the clicked item current, then sends the browser back to the play list. */
	private static String select(HttpExchange exchange) throws IOException {
		PlayItem item = null;
		try {
			// A missing index arrives as "" and fails to parse; an index outside the list makes
			// select return null; in both cases the redirect still happens.
			item = PlayListService.getInstance().select(Integer.parseInt(param(exchange, "index")));
		} catch (NumberFormatException e) {
			logger.warn("bad play list index: {}", exchange.getRequestURI());
		}
		String id = item == null ? "" : item.movieFile.getFileUUID();
		exchange.getResponseHeaders().set("Location", WebURL.getPlayList(id));
		// 303 with length -1 sends no body, and closing the exchange finishes the reply, which is
		// why null is returned to handler.
		exchange.sendResponseHeaders(303, -1);
		exchange.close();
		return null;
	}

	/**
	 * Empty values are skipped, so the table shows only the fields that are known.
	 */
	private static void row(StringBuilder b, String name, String value) {
		if (Utils.isNotEmpty(value)) {
			b.append("<tr><th>").append(name).append("</th><td>").append(esc(value)).append("</td></tr>");
		}
	}

	/**
	 * The title goes in as is, so callers pass only literal titles; the body must already be
	 * escaped HTML.
	 */
	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title>" + STYLE
				+ "</head><body>" + body + "</body></html>";
	}

	/**
	 * Splits the raw query on '&' and compares each key undecoded; only the first matching value
	 * is URL-decoded as UTF-8. For "index=3&x", "index" gives "3", "x" gives "", and a missing
	 * name gives "".
	 */
	private static String param(HttpExchange exchange, String name) {
		String query = exchange.getRequestURI().getRawQuery();
		if (query == null) return "";
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			if (key.equals(name)) {
				return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			}
		}
		return "";
	}

	/**
	 * Null becomes "", and the five HTML special characters are replaced, so the output can go
	 * into both element text and quoted attribute values.
	 */
	static String esc(String s) {
		if (s == null) return "";
		StringBuilder b = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': b.append("&amp;"); break;
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '"': b.append("&quot;"); break;
			case '\'': b.append("&#39;"); break;
			default: b.append(c);
			}
		}
		return b.toString();
	}
}

