/*
 * Checks that DeleteHelper.deleteFile removes a movie's file, its database row and its timeline
 * marks, while another movie's mark remains.
 */
package com.brametix.core.media.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.dbs.AMDB;
import com.brametix.dbs.MovieFileDBTest;
import com.brametix.entity.MovieFileEntity;
import com.brametix.indexer.service.TimelineIndexer;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.javacv.type.TimelineType;

class DeleteHelperTest {

	@TempDir
	Path tmp;

	@Test
	void deleteFileRemovesFileRowAndMarksOfThatMovieOnly() throws Exception {
		// This is set before the database is first used, so the home is the temporary directory.
		System.setProperty("brametix.home", tmp.resolve("home").toString());
		File video = MovieFileDBTest.makeVideo(tmp);
		MovieFileEntity movie = AMDB.getMovieFileDB().insertMovieFile(video.getPath());
		// The other movie's file is never created; only its row and mark serve as the control
		// case.
		MovieFileEntity other = AMDB.getMovieFileDB().insertMovieFile(tmp.resolve("other.mp4").toString());
		for (MovieFileEntity m : new MovieFileEntity[] { movie, other }) {
			TimelineEntity t = new TimelineEntity();
			t.injectInfo(m, TimelineType.User);
			// One User mark per movie, so after the delete exactly one should remain, on the other
			// movie.
			TimelineIndexer.getInstance().updateIndex(t);
		}

		assertTrue(DeleteHelper.deleteFile(movie));
		assertFalse(video.exists());
		assertNull(AMDB.getMovieFileDB().getMovieFile(video.getPath()));
		assertTrue(TimelineIndexer.getInstance().getTimelineListByMediaId(movie.getDocId()).isEmpty());
		// This shows that the delete removed marks by the deleted movie's id only.
		assertEquals(1, TimelineIndexer.getInstance().getTimelineListByMediaId(other.getDocId()).size());
	}
}
