/*
 * Checks movie registration on a real database file. A five-second ffmpeg clip is inserted, and
 * its name parts, media type and length are checked. Its fields and thumb are then updated, and
 * the row is read back after the home property is switched away and back. makeVideo is public and
 * static so other tests can reuse the clip.
 */
package com.brametix.dbs;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.entity.MovieFileEntity;

public class MovieFileDBTest {

	@TempDir
	Path tmp;

	public static File makeVideo(Path dir) throws Exception {
		// Two dots in the name check that only the last extension is split off: "clip.one" plus
		// "mp4".
		File video = dir.resolve("clip.one.mp4").toFile();
		// -y lets ffmpeg overwrite, so a second call in the same folder still succeeds; 5 s at 25
		// fps gives a length of 5.
		Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
				"testsrc=duration=5:size=320x240:rate=25", "-pix_fmt", "yuv420p", video.getPath())
				.inheritIO().start();
		assertEquals(0, p.waitFor());
		return video;
	}

	@Test
	void insertLookupAndUpdateSurviveOnTheDatabaseFile() throws Exception {
		System.setProperty("brametix.home", tmp.resolve("home").toString());
		String path = makeVideo(tmp).getPath();
		MovieFileDB db = AMDB.getMovieFileDB();
		assertNull(db.getMovieFile(path));

		MovieFileEntity movie = db.insertMovieFile(path);
		assertNotNull(movie.getDocId());
		assertEquals("clip.one", movie.getFileName());
		assertEquals("clip.one.mp4", movie.getFileFullName());
		assertEquals("mp4", movie.getFileExt());
		assertEquals("Movie", movie.getMediaType());
		assertEquals(5, movie.getVideoLengthFile());
		// A second insert of the same path returns the existing row instead of a new one.
		assertEquals(movie.getDocId(), db.insertMovieFile(path).getDocId(), "a known path is not registered twice");

		movie.setTitle("제목");
		movie.setPartNo("P-1");
		movie.setReleasedDate("2020-01-02");
		movie.setSubTitle("Embed");
		movie.setThumb(new byte[] { 1, 2, 3 });
		db.updateMovieInfoByMovieFile(movie);
		movie.setThumb(new byte[] { 9 });
		// The thumb-only update runs after the full info update, and the read below expects {9},
		// so the later call's thumb is the one stored.
		db.updateMovieFileThumb(movie);

		// another home opens another database; coming back finds the row again
		System.setProperty("brametix.home", tmp.resolve("other").toString());
		assertNull(db.getMovieFile(path));
		System.setProperty("brametix.home", tmp.resolve("home").toString());
		// Looked up with the doc id, read from a fresh row rather than the in-memory entity.
		MovieFileEntity read = db.getMovieFileOneFromUUID(movie.getDocId());
		assertEquals(path, read.getFilePath());
		assertEquals("제목", read.getTitle());
		assertEquals("P-1", read.getPartNo());
		assertEquals("2020-01-02", read.getReleasedDate());
		assertEquals("Embed", read.getSubTitle());
		assertArrayEquals(new byte[] { 9 }, read.getThumb());
		assertEquals(5, read.getVideoLengthFile());
		// The database lives in a file under the home folder's db directory.
		assertTrue(new File(tmp.toFile(), "home/db/brametix.mv.db").isFile());
	}

	@Test
	void aFileThatIsNoVideoGetsLengthZero() throws Exception {
		System.setProperty("brametix.home", tmp.resolve("home").toString());
		File text = tmp.resolve("notes.txt").toFile();
		java.nio.file.Files.writeString(text.toPath(), "no video");
		// A file that is not a video is still registered, with length 0 and its name taken without
		// the extension.
		MovieFileEntity movie = AMDB.getMovieFileDB().insertMovieFile(text.getPath());
		assertEquals(0, movie.getVideoLengthFile());
		assertEquals("notes", AMDB.getMovieFileDB().getMovieFile(text.getPath()).getFileName());
	}
}
