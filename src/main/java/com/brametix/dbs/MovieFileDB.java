/*
 * Reads and writes rows of the MOVIE_FILE table through the shared connection from AMDB, turning
 * each row into a MovieFileEntity and back. Both lookups go through selectOne, which maps the
 * twelve columns named in COLUMNS, and the insert writes the same columns in the same order.
 * insertMovieFile looks the path up first, so a path it finds already stored is returned instead
 * of being inserted again. It also opens the file with FFmpeg to fill in the length. Deleting a
 * movie removes its TIMELINE rows before its own row.
 */
package com.brametix.dbs;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.brametix.entity.MovieFileEntity;
import com.brametix.model.type.MediaType;

/**
 * The movie files of the library (table MOVIE_FILE of {@link AMDB}). Database errors of the
 * methods without a checked exception come out as IllegalStateException.
 */
public class MovieFileDB {

	private static final Logger logger = LoggerFactory.getLogger(MovieFileDB.class);

	/**
	 * Shared by the SELECT and the INSERT, whose placeholders are bound by position in this order.
	 * Adding a column means adding a '?' and a setter at the matching index.
	 */
	private static final String COLUMNS = "DOC_ID, FILE_PATH, FILE_NAME, FILE_FULL_NAME, FILE_EXT, MEDIA_TYPE, TITLE, "
			+ "PART_NO, RELEASED_DATE, SUB_TITLE, VIDEO_LENGTH_FILE, THUMB";

	/**
	 * Package-private: AMDB creates the one instance and hands it out through getMovieFileDB.
	 */
	MovieFileDB() {
	}

	/** The movie stored for this path, or null. */
	public MovieFileEntity getMovieFile(String path) {
		try {
			// An exact string match on FILE_PATH, so the same file written another way, for
			// example with other separators, counts as a different path and gives null.
			return selectOne("FILE_PATH", path);
		} catch (SQLException e) {
			throw new IllegalStateException("reading movie file " + path + " failed", e);
		}
	}

	/** The movie with this id, or null. */
	public MovieFileEntity getMovieFileOneFromUUID(String uuid) throws IOException {
		try {
			return selectOne("DOC_ID", uuid);
		} catch (SQLException e) {
			// Unlike the other methods, a database failure here comes out as the checked
			// IOException, so callers must catch it.
			throw new IOException("reading movie file " + uuid + " failed", e);
		}
	}

	/**
	 * Registers a video: a new id, path and names, media type Movie and the video length in seconds.
	 * When the path is already stored, that row is returned unchanged.
	 */
	public MovieFileEntity insertMovieFile(String path) {
		// The stored row wins, so its id, names and length are kept even if the file has changed
		// since it was registered.
		MovieFileEntity existing = getMovieFile(path);
		if (existing != null) {
			return existing;
		}
		File file = new File(path);
		String fullName = file.getName();
		// lastIndexOf keeps only the last extension: 'a.b.mkv' gives name 'a.b' and extension
		// 'mkv'. With dot > 0, a name starting with a dot, such as '.hidden', or a name with no
		// dot is kept whole with an empty extension.
		int dot = fullName.lastIndexOf('.');
		MovieFileEntity entity = new MovieFileEntity();
		entity.setDocId(UUID.randomUUID().toString());
		entity.setFilePath(path);
		entity.setFileFullName(fullName);
		entity.setFileName(dot > 0 ? fullName.substring(0, dot) : fullName);
		entity.setFileExt(dot > 0 ? fullName.substring(dot + 1) : "");
		entity.setMediaType(MediaType.Movie.name());
		// The file is opened with FFmpeg before the insert. An unreadable file still gets a row,
		// with length 0.
		entity.setVideoLengthFile(readLengthSec(path));

		String sql = "INSERT INTO MOVIE_FILE (" + COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		try (PreparedStatement ps = AMDB.getConnection().prepareStatement(sql)) {
			ps.setString(1, entity.getDocId());
			ps.setString(2, entity.getFilePath());
			ps.setString(3, entity.getFileName());
			ps.setString(4, entity.getFileFullName());
			ps.setString(5, entity.getFileExt());
			ps.setString(6, entity.getMediaType());
			// Title, part number, date, subtitle and thumb are unset on a new entity, so these
			// bind null. updateMovieInfoByMovieFile writes them later.
			ps.setString(7, entity.getTitle());
			ps.setString(8, entity.getPartNo());
			ps.setString(9, entity.getReleasedDate());
			ps.setString(10, entity.getSubTitle());
			// setInt unboxes the Integer length. It is always set above from readLengthSec, so it
			// is not null here.
			ps.setInt(11, entity.getVideoLengthFile());
			ps.setBytes(12, entity.getThumb());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException("registering movie file " + path + " failed", e);
		}
		return entity;
	}

	/** Writes the editable facts (media type, title, part number, release date, subtitle) and the thumb. */
	public void updateMovieInfoByMovieFile(MovieFileEntity entity) {
		// Path, names, extension and length are not written, only the editable facts and the
		// thumb. A docId with no row updates nothing and raises no error.
		String sql = "UPDATE MOVIE_FILE SET MEDIA_TYPE = ?, TITLE = ?, PART_NO = ?, RELEASED_DATE = ?, SUB_TITLE = ?, "
				+ "THUMB = ? WHERE DOC_ID = ?";
		try (PreparedStatement ps = AMDB.getConnection().prepareStatement(sql)) {
			ps.setString(1, entity.getMediaType());
			ps.setString(2, entity.getTitle());
			ps.setString(3, entity.getPartNo());
			ps.setString(4, entity.getReleasedDate());
			ps.setString(5, entity.getSubTitle());
			ps.setBytes(6, entity.getThumb());
			ps.setString(7, entity.getDocId());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException("updating movie file " + entity.getDocId() + " failed", e);
		}
	}

	/**
	 * Only THUMB is written and the other columns keep their stored values. A null thumb clears
	 * the column.
	 */
	public void updateMovieFileThumb(MovieFileEntity entity) {
		try (PreparedStatement ps = AMDB.getConnection()
				.prepareStatement("UPDATE MOVIE_FILE SET THUMB = ? WHERE DOC_ID = ?")) {
			ps.setBytes(1, entity.getThumb());
			ps.setString(2, entity.getDocId());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException("updating thumb of " + entity.getDocId() + " failed", e);
		}
	}

	/** Deletes the movie's row and all its timeline marks (not the file on disk). */
	public void deleteMovieFile(MovieFileEntity entity) {
		try {
			Connection conn = AMDB.getConnection();
			// The marks are deleted first, so no TIMELINE row is left pointing at a MEDIA_ID whose
			// movie row is gone.
			try (PreparedStatement ps = conn.prepareStatement("DELETE FROM TIMELINE WHERE MEDIA_ID = ?")) {
				ps.setString(1, entity.getDocId());
				ps.executeUpdate();
			}
			try (PreparedStatement ps = conn.prepareStatement("DELETE FROM MOVIE_FILE WHERE DOC_ID = ?")) {
				ps.setString(1, entity.getDocId());
				ps.executeUpdate();
			}
		} catch (SQLException e) {
			throw new IllegalStateException("deleting movie file " + entity.getDocId() + " failed", e);
		}
	}

	/**
	 * The column name is put into the SQL text, and this class only passes 'FILE_PATH' or
	 * 'DOC_ID'. The value is bound as a parameter. Only the first matching row is read.
	 */
	private MovieFileEntity selectOne(String column, String value) throws SQLException {
		String sql = "SELECT " + COLUMNS + " FROM MOVIE_FILE WHERE " + column + " = ?";
		try (PreparedStatement ps = AMDB.getConnection().prepareStatement(sql)) {
			ps.setString(1, value);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				MovieFileEntity entity = new MovieFileEntity();
				entity.setDocId(rs.getString("DOC_ID"));
				entity.setFilePath(rs.getString("FILE_PATH"));
				entity.setFileName(rs.getString("FILE_NAME"));
				entity.setFileFullName(rs.getString("FILE_FULL_NAME"));
				entity.setFileExt(rs.getString("FILE_EXT"));
				entity.setMediaType(rs.getString("MEDIA_TYPE"));
				entity.setTitle(rs.getString("TITLE"));
				entity.setPartNo(rs.getString("PART_NO"));
				entity.setReleasedDate(rs.getString("RELEASED_DATE"));
				entity.setSubTitle(rs.getString("SUB_TITLE"));
				// JDBC getInt turns a NULL length into 0.
				entity.setVideoLengthFile(rs.getInt("VIDEO_LENGTH_FILE"));
				entity.setThumb(rs.getBytes("THUMB"));
				return entity;
			}
		}
	}

	/** The video's length in whole seconds, 0 when the file cannot be read as a video. */
	private static int readLengthSec(String path) {
		// try-with-resources closes the grabber even when start throws.
		try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(path)) {
			grabber.start();
			long micros = grabber.getLengthInTime();
			grabber.stop();
			// Microseconds become whole seconds, truncated: 5_999_999 gives 5.
			return (int) (micros / 1_000_000);
		} catch (Exception e) {
			logger.warn("reading the video length of {} failed: {}", path, e.toString());
			return 0;
		}
	}
}
