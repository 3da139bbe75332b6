package com.brametix.core.web;

import com.brametix.core.web.PlayListService.PlayItem;
import com.brametix.entity.AMEntity;
import com.brametix.javacv.entity.TimelineEntity;

import java.util.List;

import org.eclipse.e4.core.services.events.IEventBroker;

/**
 * The player's play list and its current item.
 */
public interface IPlayListService {

	/** Empties the list and forgets the current item. */
	void clear();

	/** Appends a play item for each entity whose movie file is on disk; the others are skipped. */
	void addAll(List<? extends AMEntity> list);

	/** Puts a play item for the mark into the list; null when its movie file cannot be found. */
	PlayItem add(TimelineEntity entity);

	/** A play item for a movie or a timeline mark, or null when the movie file cannot be found. */
	PlayItem makePlayItem(AMEntity entity);

	void setPlayItem(PlayItem playItem);

	PlayItem getPlayItem();

	boolean contains(PlayItem playItem);

	int indexOf(PlayItem playItem);

	PlayItem get(int index);

	void remove(PlayItem playItem);

	int size();

	/** The broker the play-list page posts its selections through. */
	void setEventBroker(IEventBroker eventBroker);
}
