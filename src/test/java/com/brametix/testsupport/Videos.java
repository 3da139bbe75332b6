package com.brametix.testsupport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Test videos made with ffmpeg, and the file a libVLC media address names. */
public final class Videos {

	private Videos() {
	}

	/** A testsrc video of the given length (320x240, 25 fps), without sound. */
	public static File make(Path dir, String name, int seconds) throws Exception {
		return ffmpeg(dir.resolve(name).toFile(), "-f", "lavfi", "-i",
				"testsrc=duration=" + seconds + ":size=320x240:rate=25", "-pix_fmt", "yuv420p", "-g", "25");
	}

	/**
	 * A grey picture that brightens evenly from black (first frame) to white (last), so a frame's
	 * brightness tells its time: grey level = 255 * time / length.
	 */
	public static File makeGreyRamp(Path dir, String name, int seconds) throws Exception {
		return ffmpeg(dir.resolve(name).toFile(), "-f", "lavfi", "-i", "color=c=black:size=320x240:rate=25:duration="
				+ seconds + ",format=yuv420p,geq=lum='16+219*T/" + seconds + "':cb=128:cr=128", "-g", "25");
	}

	/**
	 * A testsrc video with two audio tracks: a 440 Hz tone tagged English and an 880 Hz tone tagged
	 * Korean.
	 */
	public static File makeWithTwoAudioTracks(Path dir, String name, int seconds) throws Exception {
		return ffmpeg(dir.resolve(name).toFile(), "-f", "lavfi", "-i",
				"testsrc=duration=" + seconds + ":size=320x240:rate=25", "-f", "lavfi", "-i",
				"sine=frequency=440:duration=" + seconds, "-f", "lavfi", "-i", "sine=frequency=880:duration=" + seconds,
				"-map", "0:v", "-map", "1:a", "-map", "2:a", "-pix_fmt", "yuv420p", "-c:a", "aac",
				"-metadata:s:a:0", "language=eng", "-metadata:s:a:1", "language=kor", "-shortest");
	}

	private static File ffmpeg(File out, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-y", "-v", "error"));
		cmd.addAll(List.of(args));
		cmd.add(out.getPath());
		Process p = new ProcessBuilder(cmd).inheritIO().start();
		assertEquals(0, p.waitFor(), "ffmpeg " + out.getName());
		return out;
	}

	/** The local file a media address (file:///...) names, or null for another kind or none. */
	public static String pathOf(String mrl) {
		if (mrl == null || !mrl.startsWith("file:")) {
			return null;
		}
		return Paths.get(URI.create(mrl)).toString();
	}
}
