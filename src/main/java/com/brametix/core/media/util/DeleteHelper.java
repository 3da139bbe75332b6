package com.brametix.core.media.util;

import java.io.File;
import java.io.IOException;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.indexer.service.TimelineIndexer;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.ui.AMDialog;

/** Deletes videos and timeline marks from disk and library. */
public class DeleteHelper {

	private static final Logger logger = LoggerFactory.getLogger(DeleteHelper.class);

	private DeleteHelper() {
	}

	/**
	 * Deletes the video file and then its library row and marks (the caller has asked the user).
	 * Returns false, keeping the row, when the file exists and cannot be deleted.
	 */
	public static boolean deleteFile(MovieFileEntity entity) {
		File file = new File(entity.getFilePath());
		if (file.exists() && !file.delete()) {
			logger.warn("could not delete {}", file);
			return false;
		}
		try {
			AMDB.getMovieFileDB().deleteMovieFile(entity);
		} catch (RuntimeException e) {
			logger.error("deleting the library row of {} failed", file, e);
			return false;
		}
		return true;
	}

	/**
	 * The timeline tab's popup "삭제": like the tab's delete button, tells the user when nothing is
	 * selected, asks for confirmation, then deletes each selected mark and posts
	 * TOPIC_BRAMETIX/DELETED_ENTITYITEM with it.
	 */
	public static void deleteTimeline(GalleryItem[] items, IEventBroker broker) {
		Shell shell = Display.getDefault().getActiveShell();
		if (items == null || items.length < 1) {
			AMDialog.inform(shell, "알림", "삭제를 위해, 타임라인을 선택하세요.");
			return;
		}
		if (!AMDialog.isConfirmed(shell, "확인", "선택된 타임라인을 삭제하시겠습니까?")) {
			return;
		}
		for (GalleryItem item : items) {
			TimelineEntity entity = (TimelineEntity) item.getData();
			try {
				TimelineIndexer.getInstance().deleteIndex(entity.getDocId());
				broker.post("TOPIC_BRAMETIX/DELETED_ENTITYITEM", entity);
			} catch (IOException e) {
				logger.error("deleting timeline {} failed", entity.getDocId(), e);
			}
		}
	}
}
