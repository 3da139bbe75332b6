/*
 * Checks the charset detection in FileUtil and the SubTitleUtil lookup of the subtitle beside a
 * movie. Both read real files written into a JUnit temporary directory.
 */
package com.brametix.util.file;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilTest {

	/**
	 * One SRT cue with Korean text, so the UTF-8 and EUC-KR encodings give different bytes.
	 */
	private static final String KOREAN = "1\n00:00:01,000 --> 00:00:03,000\n안녕하세요. 한국어 자막 파일입니다. 영화 자막은 보통 여러 줄입니다.\n\n";

	@TempDir
	Path dir;

	private Path write(String name, String charset) throws Exception {
		// Writes the cue four times in the named charset.
		return Files.write(dir.resolve(name), KOREAN.repeat(4).getBytes(Charset.forName(charset)));
	}

	@Test
	void findCharsetDetectsKoreanEncodings() throws Exception {
		assertEquals("UTF-8", FileUtil.findCharset(write("u.srt", "UTF-8").toString()));
		assertEquals("EUC-KR", FileUtil.findCharset(write("e.srt", "EUC-KR").toString()));
		// Both an empty file and a missing file give null instead of a charset or an exception.
		assertNull(FileUtil.findCharset(Files.createFile(dir.resolve("empty.srt")).toString()));
		assertNull(FileUtil.findCharset(dir.resolve("missing.srt").toString()));
	}

	@Test
	void verifySubtitleReadsTheSrtBesideTheMovie() throws Exception {
		Path movie = Files.createFile(dir.resolve("movie.2024.mp4"));
		// No subtitle exists yet, so the lookup gives null.
		assertNull(SubTitleUtil.verifySubtitle(movie.toString()));
		write("movie.2024.srt", "EUC-KR");
		// The base name keeps its inner dot, so only the .mp4 extension is swapped for .srt, and
		// the lookup then gives that file's charset.
		assertEquals("EUC-KR", SubTitleUtil.verifySubtitle(movie.toString()));
	}
}
