/*
 * Unit tests of the timeline entity with no database. The display name falls back to the start
 * time as hh:mm:ss. The duration label shows the span in minutes or seconds, marks sort by start
 * time, and equality goes by doc id.
 */
package com.brametix.javacv.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.brametix.entity.MovieFileEntity;

class TimelineEntityTest {

	private static TimelineEntity mark(String docId, long start, long end) {
		TimelineEntity t = new TimelineEntity();
		t.setDocId(docId);
		t.setTimeMs(start);
		t.setTimeMsEnd(end);
		return t;
	}

	@Test
	void displayNameFallsBackToTheStartTime() {
		// 3,725,000 ms = 3725 s = 1 h 2 min 5 s, shown as 01:02:05.
		TimelineEntity t = mark("a", 3_725_000L, 0);
		assertEquals("01:02:05", t.getDisplayName());
		// An empty label counts as none.
		t.setLabel("");
		assertEquals("01:02:05", t.getDisplayName());
		t.setLabel("Intro");
		assertEquals("Intro", t.getDisplayName());
	}

	@Test
	void durationLabelOfTheSpan() {
		// An end of 0 means no span, so the label is empty.
		assertEquals("", mark("a", 10_000L, 0).getDurationMinStr());
		// 200,000 ms = 200 s = 3 min 20 s, shown as whole minutes only.
		assertEquals("3분", mark("a", 10_000L, 10_000L + 200_000L).getDurationMinStr());
		// 45,000 ms is under a minute, so the label shows seconds.
		assertEquals("45초", mark("a", 10_000L, 55_000L).getDurationMinStr());
	}

	@Test
	void sortsByStartTime() {
		List<TimelineEntity> list = new ArrayList<>(Arrays.asList(
				mark("c", 9_000L, 0), mark("a", 1_000L, 0), mark("b", 5_000L, 0)));
		Collections.sort(list);
		assertEquals("a", list.get(0).getDocId());
		assertEquals("b", list.get(1).getDocId());
		assertEquals("c", list.get(2).getDocId());
	}

	@Test
	void equalByDocIdAcrossInstances() {
		List<TimelineEntity> list = new ArrayList<>(Arrays.asList(mark("x", 1L, 0), mark("y", 2L, 0)));
		// remove uses equals: the same id with another time still matches.
		assertTrue(list.remove(mark("x", 99L, 0)));
		assertEquals(1, list.size());

		// Null ids are never equal, even when every other field matches.
		assertNotEquals(mark(null, 1L, 0), mark(null, 1L, 0));
		MovieFileEntity movie = new MovieFileEntity();
		movie.setDocId("y");
		// A movie entity with the same id is not equal, so the type counts too.
		assertNotEquals(movie, mark("y", 2L, 0));
	}
}
