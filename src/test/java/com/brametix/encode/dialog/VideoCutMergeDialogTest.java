/*
 * Checks the static cutSpans routine on a ten-second clip with video and a 440 Hz tone. Two spans,
 * 1–4 s and 5–8.5 s, are cut either into one numbered file each or into a single joined file.
 * ffprobe measures the results with a 1 s tolerance. A monitor canceled beforehand must make the
 * call throw before anything is written.
 */
package com.brametix.encode.dialog;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.javacv.entity.TimelineEntity;

class VideoCutMergeDialogTest {

	@TempDir
	static File dir;
	static File movie;

	@BeforeAll
	static void makeMovie() throws Exception {
		movie = new File(dir, "m.mp4");
		// -g 5 puts a keyframe every 5 frames (0.2 s at 25 fps); -shortest ends the file with the
		// shorter input.
		Process p = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
				"testsrc=duration=10:size=160x120:rate=25", "-f", "lavfi", "-i", "sine=f=440:d=10", "-shortest", "-g",
				"5", movie.getPath()).inheritIO().start();
		assertEquals(0, p.waitFor());
	}

	static List<TimelineEntity> spans() {
		TimelineEntity a = new TimelineEntity(), b = new TimelineEntity();
		a.setTimeMs(1000);
		a.setTimeMsEnd(4000);
		b.setTimeMs(5000);
		b.setTimeMsEnd(8500);
		return List.of(a, b);
	}

	static double seconds(File f) throws Exception {
		// csv=p=0 prints the bare duration in seconds, ready for parseDouble.
		Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
				f.getPath()).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		// Stdout is read to the end first, so the process is not blocked on a full pipe while
		// waiting.
		p.waitFor();
		return Double.parseDouble(out);
	}

	static String[] names(File d) {
		// File.list gives no defined order, so the names are sorted before comparing; on a missing
		// folder it returns null and the sort throws.
		String[] n = d.list();
		Arrays.sort(n);
		return n;
	}

	@Test
	void eachSpanGetsItsOwnFile() throws Exception {
		File out = new File(dir, "each");
		List<File> files = VideoCutMergeDialog.cutSpans(movie, spans(), out, "c", false, new NullProgressMonitor());
		assertEquals(List.of(new File(out, "c_1.mp4"), new File(out, "c_2.mp4")), files);
		// 4000 − 1000 ms = 3.0 s and 8500 − 5000 ms = 3.5 s.
		assertEquals(3.0, seconds(files.get(0)), 1.0);
		assertEquals(3.5, seconds(files.get(1)), 1.0);
	}

	@Test
	void joinedSpansGiveOneFileOfSummedLength() throws Exception {
		File out = new File(dir, "join");
		List<File> files = VideoCutMergeDialog.cutSpans(movie, spans(), out, "j", true, new NullProgressMonitor());
		assertEquals(List.of(new File(out, "j.mp4")), files);
		// 3.0 s + 3.5 s = 6.5 s for the joined file.
		assertEquals(6.5, seconds(files.get(0)), 1.0);
		assertArrayEquals(new String[] { "j.mp4" }, names(out), "parts and list removed");
	}

	@Test
	void cancelStopsBeforeWriting() {
		File out = new File(dir, "cancel");
		NullProgressMonitor monitor = new NullProgressMonitor();
		monitor.setCanceled(true);
		assertThrows(InterruptedException.class,
				() -> VideoCutMergeDialog.cutSpans(movie, spans(), out, "x", true, monitor));
		// The output folder must exist yet be empty; if it were missing, names would throw.
		assertEquals(0, names(out).length);
	}
}
