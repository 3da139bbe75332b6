/*
 * Lists the videos given on the command line in a tree, with each video's timeline marks as its
 * children, and turns tree actions into broker events. createGui registers each file argument in
 * the movie database and builds the viewer over the shared movie list. Selection, double-click and
 * Enter each post events or start playback. The three injected event handlers refresh the tree
 * when the player deletes, adds or changes items.
 */
package com.brametix.player.app;

import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.indexer.service.TimelineIndexer;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.player.service.PlayerService;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * 라이브러리 목록 (호스트 프로그램의 몫만 한다).
 * 명령줄로 받은 동영상을 라이브러리에 등록하고, 동영상과 그 타임라인을 트리로 보여준다.
 * 선택은 SELECTED_ENTITY_ITEM, 더블클릭은 PLAYER_LAUNCH / PLAYER_RUN, 엔터는 전체 재생목록 재생.
 */
public class LibraryPart {

	@Inject
	IEventBroker broker;

	@Inject
	MApplication application;

	/**
	 * This list is the tree's input and root elements, and also the playlist that Enter hands to
	 * PlayerService; entityChanged removes deleted videos from it.
	 */
	private final List<MovieFileEntity> movies = new ArrayList<>();
	private TreeViewer viewer;

	@PostConstruct
	public void createGui(Composite parent) {
		// Only arguments naming an existing regular file are registered; directories, missing
		// paths and option strings are skipped.
		for (String arg : Platform.getApplicationArgs()) {
			if (new File(arg).isFile()) {
				movies.add(AMDB.getMovieFileDB().insertMovieFile(arg));
			}
		}

		viewer = new TreeViewer(parent, SWT.SINGLE | SWT.FULL_SELECTION);
		viewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				return movies.toArray();
			}

			@Override
			public Object[] getChildren(Object parentElement) {
				if (parentElement instanceof MovieFileEntity) {
					// Children are fetched again from TimelineIndexer each time the viewer asks,
					// so a refresh shows timelines added since the last one.
					return TimelineIndexer.getInstance()
							.getTimelineListByMediaId(((MovieFileEntity) parentElement).getDocId()).toArray();
				}
				return new Object[0];
			}

			@Override
			public Object getParent(Object element) {
				return null;
			}

			@Override
			public boolean hasChildren(Object element) {
				// Every video shows an expand arrow even when it has no timelines; timelines are
				// always leaves.
				return element instanceof MovieFileEntity;
			}
		});
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof MovieFileEntity) {
					return ((MovieFileEntity) element).getFileFullName();
				}
				// Anything that is not a video is cast to TimelineEntity, which holds because the
				// content provider yields only these two types.
				return ((TimelineEntity) element).getDisplayName();
			}
		});
		viewer.setInput(movies);

		viewer.addSelectionChangedListener(e -> {
			// The tree allows single selection only, so the first element is the whole selection;
			// it is posted wrapped in a one-element list.
			Object item = ((IStructuredSelection) e.getSelection()).getFirstElement();
			if (item != null) {
				List<Object> list = new ArrayList<>();
				list.add(item);
				broker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", list);
			}
		});
		// 더블클릭만 (엔터의 DefaultSelection 은 아래 키 처리에서 전체 재생목록으로 재생)
		viewer.getTree().addListener(SWT.MouseDoubleClick, e -> {
			Object item = viewer.getStructuredSelection().getFirstElement();
			if (item instanceof MovieFileEntity) {
				broker.post("TOPIC_BRAMETIX/PLAYER_LAUNCH", item);
				// A video sends its file path to PLAYER_RUN, while a timeline sends the entity
				// itself, so the player can start at the mark.
				broker.post("TOPIC_BRAMETIX/PLAYER_RUN", ((MovieFileEntity) item).getFilePath());
			} else if (item instanceof TimelineEntity) {
				broker.post("TOPIC_BRAMETIX/PLAYER_LAUNCH", item);
				broker.post("TOPIC_BRAMETIX/PLAYER_RUN", item);
			}
		});
		viewer.getTree().addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				Object item = viewer.getStructuredSelection().getFirstElement();
				// Enter on a timeline does nothing; Enter on a video plays the whole movie list,
				// starting at that video.
				if ((e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) && item instanceof MovieFileEntity) {
					broker.post("TOPIC_BRAMETIX/PLAYER_LAUNCH", item);
					PlayerService.getInstance().play(application.getContext(), movies, (MovieFileEntity) item);
				}
			}
		});
	}

	/** 플레이어에서 동영상이나 타임라인이 바뀌면 트리를 다시 읽는다 (지운 동영상은 목록에서 뺀다). */
	@Inject
	@Optional
	public void entityChanged(@UIEventTopic("TOPIC_BRAMETIX/DELETED_ENTITYITEM") Object obj) {
		// If the posted object is not in the list (by equals), nothing is removed but the tree is
		// still refreshed.
		movies.remove(obj);
		entityRefreshed(obj);
	}

	@Inject
	@Optional
	public void timelineAdded(@UIEventTopic("TOPIC_BRAMETIX/TIMELINE_ADD") Object obj) {
		entityRefreshed(obj);
	}

	@Inject
	@Optional
	public void entityRefreshed(@UIEventTopic("TOPIC_BRAMETIX/REFRESH_ENTITYITEM") Object obj) {
		// Events can arrive before createGui has built the viewer or after the part is disposed,
		// so the refresh is skipped then.
		if (viewer != null && !viewer.getControl().isDisposed()) {
			viewer.refresh();
		}
	}

	@Focus
	public void focus() {
		// Assumes createGui has already run; viewer is null before that.
		viewer.refresh();
		viewer.getControl().setFocus();
	}
}
