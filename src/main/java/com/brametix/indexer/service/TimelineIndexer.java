/*
 * Stores and reads a movie's timeline marks in the TIMELINE table and can generate Auto marks from
 * the video itself. Every read goes through select, which orders by time and then by thumbnail
 * sequence. Every write of a mark goes through updateIndex, a MERGE keyed on DOC_ID.
 * createTimeline grabs one frame per step with FFmpeg, scales it with toThumbBytes, stores each as
 * a mark and reports progress to the monitor. The single instance from getInstance keeps no state
 * of its own, and all data lives in the database reached through AMDB.
 */
package com.brametix.indexer.service;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.Java2DFrameConverter;
import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.javacv.type.TimelineType;

/**
 * The timeline marks of the movies (table TIMELINE of the library database {@link AMDB}). Database
 * errors of the methods without a checked exception come out as IllegalStateException.
 */
public class TimelineIndexer {

	private static final Logger logger = LoggerFactory.getLogger(TimelineIndexer.class);

	/** Size of the timeline thumbnails (generated marks and the player's user marks). */
	public static final int THUMB_TIMELINE_WIDTH = 170;
	public static final int THUMB_TIMELINE_HEIGHT = 96;

	/**
	 * Order matters: updateIndex binds its ten parameters by position in this order.
	 */
	private static final String COLUMNS = "DOC_ID, MEDIA_ID, MEDIA_TYPE, TIMELINE_TYPE, TIME_MS, TIME_MS_END, LABEL, "
			+ "THUMB_SEQ, IMAGE_DATA, IMAGE_DATA_END";

	private static final TimelineIndexer instance = new TimelineIndexer();

	private TimelineIndexer() {
	}

	public static TimelineIndexer getInstance() {
		return instance;
	}

	/** All marks of the movie, by time. */
	public List<TimelineEntity> getTimelineListByMediaId(String docId) {
		// docId here is the movie's id, matched against MEDIA_ID.
		return select("WHERE MEDIA_ID = ?", docId);
	}

	/** The user marks of the movie, by time. */
	public List<TimelineEntity> getUserTimelineList(String docId) {
		// The type is compared by enum name, the same form updateIndex stores.
		return select("WHERE MEDIA_ID = ? AND TIMELINE_TYPE = ?", docId, TimelineType.User.name());
	}

	/** Number of marks of all movies. */
	public int getTimelineTotalCount() {
		try (PreparedStatement ps = AMDB.getConnection().prepareStatement("SELECT COUNT(*) FROM TIMELINE");
				ResultSet rs = ps.executeQuery()) {
			// COUNT(*) always returns one row, so the result of next() is not checked.
			rs.next();
			return rs.getInt(1);
		} catch (SQLException e) {
			throw new IllegalStateException("counting timelines failed", e);
		}
	}

	/** Stores the mark: a mark without document id gets a new one and is inserted, else it is updated. */
	public void updateIndex(TimelineEntity entity) {
		// The new id is set on the caller's object, so calling again with the same entity updates
		// the row instead of inserting another.
		if (entity.getDocId() == null) {
			entity.setDocId(UUID.randomUUID().toString());
		}
		// MERGE with KEY (DOC_ID) updates the row with that id if there is one and inserts it
		// otherwise.
		String sql = "MERGE INTO TIMELINE (" + COLUMNS + ") KEY (DOC_ID) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		try (PreparedStatement ps = AMDB.getConnection().prepareStatement(sql)) {
			ps.setString(1, entity.getDocId());
			ps.setString(2, entity.getMediaId());
			ps.setString(3, entity.getMediaType());
			// A null timeline type throws NullPointerException here, before anything is written.
			ps.setString(4, entity.getTimelineType().name());
			ps.setLong(5, entity.getTimeMs());
			ps.setLong(6, entity.getTimeMsEnd());
			ps.setString(7, entity.getLabel());
			ps.setInt(8, entity.getThumbSeq());
			ps.setBytes(9, entity.getImageData());
			ps.setBytes(10, entity.getImageDataEnd());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException("storing timeline " + entity.getDocId() + " failed", e);
		}
	}

	public void deleteIndex(String docId) throws IOException {
		// An unknown id deletes nothing and is not an error.
		try (PreparedStatement ps = AMDB.getConnection().prepareStatement("DELETE FROM TIMELINE WHERE DOC_ID = ?")) {
			ps.setString(1, docId);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IOException("deleting timeline " + docId + " failed", e);
		}
	}

	/**
	 * Makes a generated (Auto) mark with a thumbnail every {@code sec} seconds over the whole video
	 * and returns all marks of the movie. A movie that already has generated marks keeps them
	 * unless {@code isForce}, which deletes and makes them again. User marks are never touched.
	 * Stops when the monitor is cancelled; the marks made until then stay.
	 */
	public List<TimelineEntity> createTimeline(IProgressMonitor monitor, MovieFileEntity movie, int sec,
			boolean isForce) {
		String mediaId = movie.getDocId();
		// Only the presence of some Auto mark is checked, not whether the marks cover the whole
		// video.
		boolean hasAuto = getTimelineListByMediaId(mediaId).stream()
				.anyMatch(t -> t.getTimelineType() == TimelineType.Auto);
		if (hasAuto && !isForce) {
			return getTimelineListByMediaId(mediaId);
		}
		if (hasAuto) {
			try (PreparedStatement ps = AMDB.getConnection()
					.prepareStatement("DELETE FROM TIMELINE WHERE MEDIA_ID = ? AND TIMELINE_TYPE = ?")) {
				ps.setString(1, mediaId);
				ps.setString(2, TimelineType.Auto.name());
				ps.executeUpdate();
			} catch (SQLException e) {
				throw new IllegalStateException("deleting generated timelines of " + mediaId + " failed", e);
			}
		}

		// A sec below 1 counts as 1. sec = 10 gives a step of 10_000_000 microseconds.
		long stepMicros = Math.max(1, sec) * 1_000_000L;
		try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(movie.getFilePath());
				Java2DFrameConverter converter = new Java2DFrameConverter()) {
			grabber.start();
			long lengthMicros = grabber.getLengthInTime();
			// Ceiling division, so a partial last step counts: a 25 s video with 10 s steps gives
			// (25_000_000 + 9_999_999) / 10_000_000 = 3 units, for marks at 0, 10 and 20 s.
			int total = (int) ((lengthMicros + stepMicros - 1) / stepMicros);
			monitor.beginTask("타임라인 생성: " + movie.getFileFullName(), total);
			int seq = 0;
			// Cancel is checked once per step, so the current frame's mark is finished before the
			// loop stops.
			for (long t = 0; t < lengthMicros && !monitor.isCanceled(); t += stepMicros) {
				// The timestamp is in microseconds, the same unit as getLengthInTime.
				grabber.setVideoTimestamp(t);
				Frame frame = grabber.grabImage();
				// A missing frame ends the loop early, so marks exist only up to that point.
				if (frame == null) {
					break;
				}
				BufferedImage image = converter.convert(frame);
				if (image != null) {
					TimelineEntity entity = new TimelineEntity();
					entity.injectInfo(movie, TimelineType.Auto);
					// Microseconds become milliseconds for TIME_MS: t = 20_000_000 gives 20000.
					entity.setTimeMs(t / 1000);
					// seq counts only frames that converted to an image, so the numbers stay
					// consecutive when a frame is skipped.
					entity.setThumbSeq(seq++);
					entity.setImageData(toThumbBytes(image));
					// Each mark is written as soon as it is made.
					updateIndex(entity);
				}
				monitor.worked(1);
			}
			grabber.stop();
		} catch (Exception e) {
			logger.error("making the timeline of {} failed", movie.getFilePath(), e);
		} finally {
			// done() runs even after a failure, so the progress display ends.
			monitor.done();
		}
		return getTimelineListByMediaId(mediaId);
	}

	private static byte[] toThumbBytes(BufferedImage image) throws IOException {
		// TYPE_INT_RGB has no alpha channel, which the JPEG writer needs.
		BufferedImage thumb = new BufferedImage(THUMB_TIMELINE_WIDTH, THUMB_TIMELINE_HEIGHT,
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = thumb.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		// Stretched to 170 x 96 whatever the source's aspect ratio.
		g.drawImage(image, 0, 0, THUMB_TIMELINE_WIDTH, THUMB_TIMELINE_HEIGHT, null);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(thumb, "jpg", out);
		return out.toByteArray();
	}

	private List<TimelineEntity> select(String where, String... params) {
		// The where argument must start with WHERE and contain one '?' per param, all bound as
		// strings.
		String sql = "SELECT " + COLUMNS + " FROM TIMELINE " + where + " ORDER BY TIME_MS, THUMB_SEQ";
		List<TimelineEntity> list = new ArrayList<>();
		try (PreparedStatement ps = AMDB.getConnection().prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					TimelineEntity entity = new TimelineEntity();
					entity.setDocId(rs.getString("DOC_ID"));
					entity.setMediaId(rs.getString("MEDIA_ID"));
					entity.setMediaType(rs.getString("MEDIA_TYPE"));
					// A stored type name that is not a TimelineType constant makes valueOf throw
					// IllegalArgumentException.
					entity.setTimelineType(TimelineType.valueOf(rs.getString("TIMELINE_TYPE")));
					entity.setTimeMs(rs.getLong("TIME_MS"));
					// JDBC getLong turns a NULL end into 0.
					entity.setTimeMsEnd(rs.getLong("TIME_MS_END"));
					entity.setLabel(rs.getString("LABEL"));
					entity.setThumbSeq(rs.getInt("THUMB_SEQ"));
					entity.setImageData(rs.getBytes("IMAGE_DATA"));
					entity.setImageDataEnd(rs.getBytes("IMAGE_DATA_END"));
					list.add(entity);
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("reading timelines failed", e);
		}
		return list;
	}
}
