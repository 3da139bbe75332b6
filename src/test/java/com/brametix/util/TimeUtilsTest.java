/*
 * Checks TimeUtils' hh:mm:ss formatting and its SRT timestamp parsing.
 */
package com.brametix.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TimeUtilsTest {

	@Test
	void formatTimeGivesHoursPastADayAndClampsNegative() {
		// 3,723,999 ms is 1 h 2 min 3.999 s, and the fraction is dropped instead of rounded.
		assertEquals("01:02:03", TimeUtils.formatTime(3_723_999));
		// 90,000,000 ms is 25 hours, shown without rolling over into days.
		assertEquals("25:00:00", TimeUtils.formatTime(90_000_000));
		assertEquals("00:00:00", TimeUtils.formatTime(-1));
	}

	@Test
	void srtTimeAcceptsCommaAndDotFractions() {
		assertTrue(TimeUtils.isSrtTimePtn("01:02:03,456"));
		// Surrounding spaces are accepted.
		assertTrue(TimeUtils.isSrtTimePtn(" 01:02:03.456 "));
		assertFalse(TimeUtils.isSrtTimePtn("1:02:03,456"));
		assertFalse(TimeUtils.isSrtTimePtn("01:60:03,456"));
		assertFalse(TimeUtils.isSrtTimePtn(null));
		// 1 * 3,600,000 + 2 * 60,000 + 3 * 1,000 + 456 = 3,723,456 ms.
		assertEquals(3_723_456, TimeUtils.srtTimeStringToMilliseconds("01:02:03,456"));
		assertEquals(3_723_456, TimeUtils.srtTimeStringToMilliseconds("01:02:03.456"));
		// A timestamp without its fraction is rejected when converted.
		assertThrows(IllegalArgumentException.class, () -> TimeUtils.srtTimeStringToMilliseconds("01:02:03"));
	}
}
