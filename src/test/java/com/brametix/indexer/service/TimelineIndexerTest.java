/*
 * Checks the timeline indexer with a fresh home and a new five-second clip for each test.
 * createTimeline makes Auto marks at a given interval in seconds, each with a thumbnail. It keeps
 * existing marks unless forced and leaves User marks alone. Cancelling the monitor stops
 * generation. updateIndex inserts or updates a mark by its doc id, and deleteIndex removes one.
 */
package com.brametix.indexer.service;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.dbs.AMDB;
import com.brametix.dbs.MovieFileDBTest;
import com.brametix.entity.MovieFileEntity;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.javacv.type.TimelineType;

class TimelineIndexerTest {

	@TempDir
	Path tmp;
	MovieFileEntity movie;
	/**
	 * A singleton shared by all tests; each test isolates itself through its own home folder.
	 */
	final TimelineIndexer indexer = TimelineIndexer.getInstance();

	@BeforeEach
	void setUp() throws Exception {
		System.setProperty("brametix.home", tmp.resolve("home").toString());
		movie = AMDB.getMovieFileDB().insertMovieFile(MovieFileDBTest.makeVideo(tmp).getPath());
	}

	private TimelineEntity userMark(long ms) {
		TimelineEntity t = new TimelineEntity();
		// injectInfo ties the mark to the movie as a User mark; updateIndex then stores it and
		// gives it a doc id.
		t.injectInfo(movie, TimelineType.User);
		t.setTimeMs(ms);
		indexer.updateIndex(t);
		return t;
	}

	private static long[] times(List<TimelineEntity> list, TimelineType type) {
		// Keeps the list's order and returns only the times of marks of the given type.
		return list.stream().filter(t -> t.getTimelineType() == type).mapToLong(TimelineEntity::getTimeMs).toArray();
	}

	@Test
	void createTimelineMakesThumbMarksKeepsThemWithoutForceAndNeverTouchesUserMarks() throws Exception {
		userMark(3_500);
		// An interval of 2 over a 5 s clip gives Auto marks at 0, 2000 and 4000 ms; the User mark
		// at 3500 comes back merged in time order.
		List<TimelineEntity> list = indexer.createTimeline(new NullProgressMonitor(), movie, 2, false);
		assertArrayEquals(new long[] { 0, 2_000, 4_000 }, times(list, TimelineType.Auto));
		assertArrayEquals(new long[] { 0, 2_000, 3_500, 4_000 }, list.stream().mapToLong(TimelineEntity::getTimeMs).toArray());
		TimelineEntity first = list.get(0);
		assertEquals(movie.getDocId(), first.getMediaId());
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(first.getImageData()));
		assertEquals(TimelineIndexer.THUMB_TIMELINE_WIDTH, img.getWidth());
		assertEquals(TimelineIndexer.THUMB_TIMELINE_HEIGHT, img.getHeight());

		// Without force, interval 1 is ignored and the very same doc ids come back.
		List<TimelineEntity> kept = indexer.createTimeline(new NullProgressMonitor(), movie, 1, false);
		assertEquals(list.stream().map(TimelineEntity::getDocId).toList(), kept.stream().map(TimelineEntity::getDocId).toList());

		// With force, the Auto marks are rebuilt every 1 s, from 0 to 4000, and the 3500 User mark
		// survives.
		List<TimelineEntity> remade = indexer.createTimeline(new NullProgressMonitor(), movie, 1, true);
		assertArrayEquals(new long[] { 0, 1_000, 2_000, 3_000, 4_000 }, times(remade, TimelineType.Auto));
		assertArrayEquals(new long[] { 3_500 }, times(remade, TimelineType.User));
		assertEquals(remade.size(), indexer.getTimelineListByMediaId(movie.getDocId()).size());
	}

	@Test
	void cancellingTheMonitorStopsGeneration() {
		// The first call to worked cancels the monitor, so only the mark at 0 is made.
		NullProgressMonitor cancelAfterOne = new NullProgressMonitor() {
			@Override
			public void worked(int work) {
				setCanceled(true);
			}
		};
		List<TimelineEntity> list = indexer.createTimeline(cancelAfterOne, movie, 1, false);
		assertArrayEquals(new long[] { 0 }, times(list, TimelineType.Auto));
	}

	@Test
	void updateIndexInsertsOrUpdatesAndDeleteIndexRemoves() throws Exception {
		// Counted relative to the starting total, so the check holds whatever is already stored.
		int before = indexer.getTimelineTotalCount();
		TimelineEntity a = userMark(10_000);
		TimelineEntity b = userMark(5_000);
		assertNotNull(a.getDocId());
		assertEquals(before + 2, indexer.getTimelineTotalCount());

		a.setTimeMsEnd(20_000);
		a.setImageDataEnd(new byte[] { 7 });
		// Same doc id, so this updates the row: the end time and end image change and the count
		// stays the same.
		indexer.updateIndex(a);
		List<TimelineEntity> users = indexer.getUserTimelineList(movie.getDocId());
		// User marks come back ordered by time: b at 5000 before a at 10000, though a was added
		// first.
		assertEquals(List.of(b.getDocId(), a.getDocId()), users.stream().map(TimelineEntity::getDocId).toList());
		assertEquals(20_000, users.get(1).getTimeMsEnd());
		assertArrayEquals(new byte[] { 7 }, users.get(1).getImageDataEnd());
		assertEquals(before + 2, indexer.getTimelineTotalCount());

		indexer.deleteIndex(b.getDocId());
		assertEquals(List.of(a.getDocId()),
				indexer.getUserTimelineList(movie.getDocId()).stream().map(TimelineEntity::getDocId).toList());
	}
}
