package com.brametix.core.web;

import com.brametix.dbs.AMDB;
import com.brametix.entity.AMEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the player's play list and its current item. The UI thread and the local web server's
 * threads both use it, so every method that touches the list is synchronized.
 */
public class PlayListService implements IPlayListService {
	private static final Logger logger = LoggerFactory.getLogger(PlayListService.class);
	static final String TOPIC_FROM_PLAYLIST = "TOPIC_BRAMETIX/Player/PLAY_ITEM_CHANGED_FROM_PLAYLIST";

	private static final PlayListService INSTANCE = new PlayListService();

	private final List<PlayItem> items = new ArrayList<>();
	private PlayItem playItem;
	private IEventBroker eventBroker;

	public static PlayListService getInstance() {
		return INSTANCE;
	}

	private PlayListService() { }

	/**
	 * One entry of the play list: the movie to play and the entity it was made from (the movie
	 * itself or a timeline mark of it). Two items are equal when their source entities are.
	 */
	public static class PlayItem {
		public MovieFileEntity movieFile;
		public AMEntity srcItem;

		public PlayItem(MovieFileEntity movieFile, AMEntity srcItem) {
			this.movieFile = movieFile;
			this.srcItem = srcItem;
		}

		public MovieFileEntity getMovieFileEntity() {
			return movieFile;
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof PlayItem && Objects.equals(srcItem, ((PlayItem) obj).srcItem);
		}

		@Override
		public int hashCode() {
			return Objects.hashCode(srcItem);
		}
	}

	@Override
	public synchronized void clear() {
		items.clear();
		playItem = null;
	}

	/** Entities without a movie file on disk are left out, and so are repeats. */
	@Override
	public synchronized void addAll(List<? extends AMEntity> list) {
		if (list == null) return;
		for (AMEntity entity : list) {
			PlayItem item = makePlayItem(entity);
			if (item != null && !items.contains(item)) {
				items.add(item);
			}
		}
	}

	/**
	 * A mark already in the list is replaced in place by the new item, so the list holds the
	 * entity the caller plays (its end-play flag included).
	 */
	@Override
	public synchronized PlayItem add(TimelineEntity entity) {
		PlayItem item = makePlayItem(entity);
		if (item == null) return null;
		int index = items.indexOf(item);
		if (index >= 0) {
			items.set(index, item);
		} else {
			items.add(item);
		}
		return item;
	}

	/**
	 * A movie is its own movie; a mark's movie is looked up in the library by the mark's media id.
	 * Null when there is no movie or its file is not on disk.
	 */
	@Override
	public PlayItem makePlayItem(AMEntity entity) {
		MovieFileEntity movie = null;
		if (entity instanceof MovieFileEntity) {
			movie = (MovieFileEntity) entity;
		} else if (entity instanceof TimelineEntity) {
			String mediaId = ((TimelineEntity) entity).getMediaId();
			if (Utils.isEmpty(mediaId)) return null;
			try {
				movie = AMDB.getMovieFileDB().getMovieFileOneFromUUID(mediaId);
			} catch (Exception e) {
				logger.error("movie lookup failed: {}", mediaId, e);
				return null;
			}
		}
		if (movie == null || Utils.isEmpty(movie.getFilePath()) || !new File(movie.getFilePath()).isFile()) {
			return null;
		}
		return new PlayItem(movie, entity);
	}

	@Override
	public synchronized void setPlayItem(PlayItem playItem) {
		this.playItem = playItem;
	}

	@Override
	public synchronized PlayItem getPlayItem() {
		return playItem;
	}

	/** Index of the current item in the list, -1 when there is none or it is not in the list. */
	public synchronized int getPlayItemIndex() {
		return playItem == null ? -1 : items.indexOf(playItem);
	}

	@Override
	public synchronized boolean contains(PlayItem playItem) {
		return playItem != null && items.contains(playItem);
	}

	@Override
	public synchronized int indexOf(PlayItem playItem) {
		return items.indexOf(playItem);
	}

	@Override
	public synchronized PlayItem get(int index) {
		return items.get(index);
	}

	@Override
	public synchronized void remove(PlayItem playItem) {
		items.remove(playItem);
	}

	@Override
	public synchronized int size() {
		return items.size();
	}

	@Override
	public synchronized void setEventBroker(IEventBroker eventBroker) {
		this.eventBroker = eventBroker;
	}

	/** A copy of the list, for the play-list page. */
	synchronized List<PlayItem> items() {
		return new ArrayList<>(items);
	}

	/**
	 * The play-list page's click: makes the item at the index current and posts it to the player.
	 * Returns null, doing nothing, for an index outside the list.
	 */
	synchronized PlayItem select(int index) {
		if (index < 0 || index >= items.size()) return null;
		playItem = items.get(index);
		if (eventBroker != null) {
			eventBroker.post(TOPIC_FROM_PLAYLIST, playItem);
		} else {
			logger.warn("no event broker; play list selection not posted");
		}
		return playItem;
	}
}
