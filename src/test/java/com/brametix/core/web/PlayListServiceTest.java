/*
 * Checks the play list singleton against real video files. A one-second ffmpeg clip is made once,
 * and each test copies it under a new name and registers the copy in the movie database, so every
 * movie has its own file. Because the service is shared, it is emptied before each test. Two tests
 * drive the list directly. The other two fetch pages from the local web server by URL and parse
 * the HTML, and the last of them records broker posts to see the select-by-click event.
 */
package com.brametix.core.web;

import static org.junit.jupiter.api.Assertions.*;

import com.brametix.core.web.PlayListService.PlayItem;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.javacv.entity.TimelineEntity;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayListServiceTest {
	@TempDir static Path dir;
	static Path video;
	final PlayListService service = PlayListService.getInstance();

	@BeforeAll
	static void makeVideo() throws Exception {
		// Set before any database access, so the movie database opens under the temporary folder.
		System.setProperty("brametix.home", dir.resolve("home").toString());
		video = dir.resolve("src.mp4");
		// The lavfi testsrc source gives 1 s of 160x120 frames at 10 fps; ffmpeg must be on the
		// PATH.
		Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=1:size=160x120:rate=10",
				"-pix_fmt", "yuv420p", video.toString()).inheritIO().start();
		// A non-zero exit code from ffmpeg fails the whole class before any test runs.
		assertEquals(0, p.waitFor());
	}

	@BeforeEach
	void reset() {
		// Without this, items left by an earlier test would shift the sizes and indexes asserted
		// below.
		service.clear();
	}

	/** A library movie backed by its own copy of the test video. */
	static MovieFileEntity movie(String name) throws Exception {
		// Files.copy refuses an existing target and the folder is shared by all tests, so each
		// name can be used only once per run.
		Path file = Files.copy(video, dir.resolve(name + ".mp4"));
		return AMDB.getMovieFileDB().insertMovieFile(file.toString());
	}

	static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	void listKeepsMoviesAndFindsThemByEntity() throws Exception {
		MovieFileEntity a = movie("listA"), b = movie("listB");
		service.addAll(List.of(a, b));
		// The item is built from a freshly read entity of b, another object than the one added, so
		// contains and indexOf must match by movie rather than by identity.
		PlayItem other = service.makePlayItem(AMDB.getMovieFileDB().getMovieFileOneFromUUID(b.getFileUUID()));
		assertEquals(2, service.size());
		assertTrue(service.contains(other));
		assertEquals(1, service.indexOf(other));
		service.setPlayItem(other);
		assertEquals(1, service.getPlayItemIndex());
		// srcItem keeps the very entity that was added, not a copy read back.
		assertSame(a, service.get(0).srcItem);
	}

	@Test
	void markFindsItsMovieUntilTheFileIsGone() throws Exception {
		MovieFileEntity m = movie("mark");
		TimelineEntity mark = new TimelineEntity();
		mark.setMediaId(m.getDocId());
		mark.setTimeMs(500);
		// A timeline mark becomes an item by finding its movie through the media id.
		PlayItem item = service.makePlayItem(mark);
		assertEquals(m.getFilePath(), item.getMovieFileEntity().getFilePath());
		assertSame(mark, item.srcItem);

		// Once the file is gone, making or adding an item gives null and addAll skips the movie,
		// so the list stays empty.
		Files.delete(Path.of(m.getFilePath()));
		assertNull(service.makePlayItem(mark));
		assertNull(service.add(mark));
		service.addAll(List.of(m));
		assertEquals(0, service.size());
	}

	@Test
	void mediaInfoPageShowsTheMovie() throws Exception {
		// The name holds HTML special characters, so the page must show them escaped.
		MovieFileEntity m = movie("info<&>");
		String page = get(WebURL.getMediaInfo(m.getFileUUID()));
		assertTrue(page.contains("info&lt;&amp;&gt;.mp4"), page);
		assertTrue(page.contains(LocalWebServer.esc(dir.toString())), page);
	}

	@Test
	void playListPageMarksCurrentAndSelectsOnClick() throws Exception {
		MovieFileEntity a = movie("pageA"), b = movie("pageB");
		service.addAll(List.of(a, b));
		service.setPlayItem(service.get(1));
		List<Object[]> posts = new ArrayList<>();
		// A dynamic proxy stands in for the broker: it records the arguments of each post and
		// answers true to boolean methods and null to the rest.
		service.setEventBroker((IEventBroker) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IEventBroker.class }, (proxy, method, args) -> {
					if (method.getName().equals("post")) posts.add(args);
					return method.getReturnType() == boolean.class ? true : null;
				}));

		String page = get(WebURL.getPlayList(b.getFileUUID()));
		assertEquals("pageB", current(page));
		// Captures the href of pageA's link, which may be relative.
		Matcher link = Pattern.compile("href=\"([^\"]+)\">pageA").matcher(page);
		assertTrue(link.find(), page);

		// The href is resolved against the play list base URL; following it selects item 0 and
		// returns the new page.
		String after = get(new URL(new URL(WebURL.getPlayList("")), link.group(1)).toString());
		assertEquals("pageA", current(after));
		assertEquals(0, service.getPlayItemIndex());
		// Selecting by click must post exactly once, with the current item as the data.
		assertEquals(1, posts.size());
		assertEquals("TOPIC_BRAMETIX/Player/PLAY_ITEM_CHANGED_FROM_PLAYLIST", posts.get(0)[0]);
		assertSame(service.getPlayItem(), posts.get(0)[1]);
	}

	/** Name of the single item the page marks as current. */
	static String current(String page) {
		// Takes the link text inside the li of class cur; the second find must fail, so exactly
		// one item is marked.
		Matcher m = Pattern.compile("<li class=\"cur\"><a[^>]*>([^<]*)</a>").matcher(page);
		assertTrue(m.find(), page);
		String name = m.group(1);
		assertFalse(m.find(), page);
		return name;
	}
}
