/*
 * Runs WhisperManualService.runJob on short videos that ffmpeg generates in a temporary directory,
 * with brametix.home set beneath it. A video with a sine tone must give 0 on two runs, keep the
 * SRT beside it unchanged and leave no WAV in home/temp. A video with no audio stream must give -1
 * and write no SRT.
 */
package com.brametix.whisper.subtitle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.entity.MovieFileEntity;
import com.brametix.model.type.LanguageType;
import com.brametix.model.type.WhisperModelType;

class WhisperManualServiceTest {

	@TempDir
	File dir;

	/**
	 * Two cues, at 1–2 s and 5–6.5 s, which must come back byte for byte after the runs.
	 */
	static final String SRT = "1\n00:00:01,000 --> 00:00:02,000\nfirst\n\n2\n00:00:05,000 --> 00:00:06,500\nsecond\n\n";

	MovieFileEntity movie(String name, String... audio) throws Exception {
		File f = new File(dir, name);
		List<String> c = new ArrayList<>(
				List.of("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=10:size=160x120:rate=25"));
		// Extra arguments add an audio input; with none, the file has only a video stream.
		c.addAll(List.of(audio));
		c.add(f.getPath());
		// Needs ffmpeg on the PATH; any nonzero exit fails the test here.
		assertEquals(0, new ProcessBuilder(c).inheritIO().start().waitFor());
		MovieFileEntity m = new MovieFileEntity();
		m.setFilePath(f.getPath());
		return m;
	}

	long run(MovieFileEntity m, boolean keep, int start, int dur) {
		return new WhisperManualService(WhisperModelType.base, LanguageType.Korean, null, keep, start, dur, 5).runJob(m);
	}

	@Test
	void noRecognizedCuesKeepTheSrtAndLeaveNoWav() throws Exception {
		System.setProperty("brametix.home", new File(dir, "home").getPath());
		MovieFileEntity m = movie("m.mp4", "-f", "lavfi", "-i", "sine=f=440:d=10", "-shortest");
		File srt = new File(dir, "m.srt");
		Files.writeString(srt.toPath(), SRT);

		assertEquals(0, run(m, true, 2, 3));
		assertEquals(0, run(m, false, 8, 0));
		assertEquals(SRT, Files.readString(srt.toPath()));
		assertEquals(0, new File(dir, "home/temp").list((d, n) -> n.endsWith(".wav")).length);
	}

	@Test
	void failedAudioExtractionReturnsMinusOne() throws Exception {
		System.setProperty("brametix.home", new File(dir, "home").getPath());
		MovieFileEntity m = movie("silent.mp4");
		assertEquals(-1, run(m, true, 0, 3));
		assertFalse(new File(dir, "silent.srt").exists());
	}
}
