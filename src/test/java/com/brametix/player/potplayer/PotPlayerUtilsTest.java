/*
 * Round-trips user timeline marks through the bookmark file that PotPlayerUtils writes beside a
 * movie. Setting brametix.home before the first AMDB call keeps the database in the temp folder.
 * The movie is a plain text file because only its path matters. mark builds the entities, writePBF
 * serializes them, getPbfFile locates the file and readPBF parses it back into entities tied to
 * the movie.
 */
package com.brametix.player.potplayer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.javacv.type.TimelineType;

class PotPlayerUtilsTest {

	@TempDir
	Path dir;

	/**
	 * An endMs of 0 makes a single point, not a span. A null label leaves the writer to choose
	 * one; the expected text shows the time 00:00:01 used as the label for the 1000 ms mark.
	 */
	static TimelineEntity mark(MovieFileEntity movie, TimelineType type, long ms, long endMs, String label) {
		TimelineEntity t = new TimelineEntity();
		t.injectInfo(movie, type);
		t.setTimeMs(ms);
		t.setTimeMsEnd(endMs);
		t.setLabel(label);
		return t;
	}

	/**
	 * The user marks of a movie go to a .pbf beside it (a span as a start and an End line, auto marks left
	 * out, an existing file kept unless overwriting) and read back as the same marks and spans.
	 */
	@Test
	void userMarksRoundTripThroughThePbfBesideTheMovie() throws Exception {
		System.setProperty("brametix.home", dir.resolve("home").toString());
		Path video = Files.writeString(dir.resolve("trip.mp4"), "not played here");
		MovieFileEntity movie = AMDB.getMovieFileDB().insertMovieFile(video.toString());

		List<TimelineEntity> marks = List.of(mark(movie, TimelineType.User, 1_000, 4_000, null),
				mark(movie, TimelineType.Auto, 2_000, 0, "thumb"), mark(movie, TimelineType.User, 9_000, 0, "장면"),
				mark(movie, TimelineType.User, 12_000, 0, "weekend"));
		PotPlayerUtils.writePBF(movie, marks, false);

		File pbf = PotPlayerUtils.getPbfFile(movie);
		assertEquals(dir.resolve("trip.pbf").toFile(), pbf);
		// The Auto mark at 2000 ms is absent and the numbering 0 to 3 runs over the written lines
		// only. The span's end gets its own line, carrying the start's label followed by " End".
		String written = "[Bookmark]\n0=1000*00:00:01* \n1=4000*00:00:01 End* \n2=9000*장면* \n3=12000*weekend* \n";
		assertEquals(written, Files.readString(pbf.toPath(), StandardCharsets.UTF_8));

		// With overWrite false an existing file must stay byte for byte as it was.
		PotPlayerUtils.writePBF(movie, List.of(mark(movie, TimelineType.User, 5, 0, "x")), false);
		assertEquals(written, Files.readString(pbf.toPath(), StandardCharsets.UTF_8), "kept without overWrite");

		List<TimelineEntity> read = PotPlayerUtils.readPBF(movie);
		// Four lines read back as three marks, because the End line becomes the 4000 ms end of the
		// mark before it.
		assertEquals(3, read.size());
		assertEquals(List.of(1_000L, 9_000L, 12_000L), read.stream().map(TimelineEntity::getTimeMs).toList());
		assertEquals(List.of(4_000L, 0L, 0L), read.stream().map(TimelineEntity::getTimeMsEnd).toList());
		assertEquals(List.of("00:00:01", "장면", "weekend"), read.stream().map(TimelineEntity::getLabel).toList());
		for (TimelineEntity t : read) {
			assertEquals(movie.getDocId(), t.getMediaId());
			assertEquals(TimelineType.User, t.getTimelineType());
		}
	}
}
