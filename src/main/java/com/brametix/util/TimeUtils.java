package com.brametix.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeUtils {

	/**
	 * SRT time "HH:mm:ss,SSS". The fraction may also follow a '.', the form the subtitle
	 * library's time codes print in (what the subtitle editor shows for editing).
	 */
	private static final Pattern SRT_TIME = Pattern.compile("(\\d{2}):([0-5]\\d):([0-5]\\d)[,.](\\d{3})");

	/** Milliseconds as "HH:mm:ss"; hours go past 24, negative times (no media) give 00:00:00. */
	public static String formatTime(long ms) {
		long sec = Math.max(ms, 0) / 1000;
		return String.format("%02d:%02d:%02d", sec / 3600, (sec / 60) % 60, sec % 60);
	}

	public static boolean isSrtTimePtn(String time) {
		return time != null && SRT_TIME.matcher(time.trim()).matches();
	}

	/** @throws IllegalArgumentException when time is not an SRT time (see isSrtTimePtn) */
	public static long srtTimeStringToMilliseconds(String time) {
		Matcher m = time == null ? null : SRT_TIME.matcher(time.trim());
		if (m == null || !m.matches()) {
			throw new IllegalArgumentException("not an SRT time: " + time);
		}
		long hours = Long.parseLong(m.group(1));
		long minutes = Long.parseLong(m.group(2));
		long seconds = Long.parseLong(m.group(3));
		return ((hours * 60 + minutes) * 60 + seconds) * 1000 + Long.parseLong(m.group(4));
	}
}
