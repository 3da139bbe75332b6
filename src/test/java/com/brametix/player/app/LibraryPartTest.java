package com.brametix.player.app;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.MApplicationFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.core.web.PlayListService;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.indexer.service.TimelineIndexer;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.javacv.type.TimelineType;
import com.brametix.player.video.BRAMETIXPlayer;
import com.brametix.testsupport.E4Harness;
import com.brametix.testsupport.Videos;

/**
 * The library part in an e4 context of {@link E4Harness}. The workbench hands it the videos of the
 * command line; here they go into the list its tree shows (the viewer's input, the tree's data).
 */
class LibraryPartTest {

	@TempDir
	Path dir;

	E4Harness e4;
	Tree tree;
	MovieFileEntity a, b;

	@BeforeEach
	@SuppressWarnings("unchecked")
	void openLibrary() throws Exception {
		System.setProperty("brametix.home", dir.resolve("home").toString());
		e4 = new E4Harness();
		MApplication application = MApplicationFactory.INSTANCE.createApplication();
		application.setContext(e4.context);
		e4.context.set(MApplication.class, application);
		Shell shell = new Shell(e4.display);
		shell.setLayout(new FillLayout());
		e4.context.set(Composite.class, shell);
		LibraryPart part = ContextInjectionFactory.make(LibraryPart.class, e4.context);
		tree = (Tree) shell.getChildren()[0];
		a = AMDB.getMovieFileDB().insertMovieFile(Videos.make(dir, "a.mp4", 10).getPath());
		b = AMDB.getMovieFileDB().insertMovieFile(Videos.make(dir, "b.mp4", 10).getPath());
		((List<MovieFileEntity>) tree.getData()).addAll(List.of(a, b));
		shell.open();
		part.focus();
		assertEquals(2, tree.getItemCount());
	}

	@AfterEach
	void close() {
		try {
			if (BRAMETIXPlayer.INSTANCE != null) {
				BRAMETIXPlayer.INSTANCE.close();
			}
		} finally {
			e4.close();
		}
	}

	/** Enter on a video stops the preview (PLAYER_LAUNCH) and opens the player with every listed video. */
	@Test
	void enterStopsThePreviewAndPlaysTheWholeList() {
		tree.select(tree.getItem(1));
		Event enter = new Event();
		enter.keyCode = SWT.CR;
		tree.notifyListeners(SWT.KeyDown, enter);
		while (e4.display.readAndDispatch()) {
			// the window opening
		}

		assertEquals(List.of(b), e4.broker.data("TOPIC_BRAMETIX/PLAYER_LAUNCH"));
		assertNotNull(BRAMETIXPlayer.INSTANCE, "the player window is open");
		assertEquals(2, PlayListService.getInstance().size());
		assertEquals(1, PlayListService.getInstance().getPlayItemIndex());
	}

	/** A mark the player adds shows up at once under its expanded video; a deleted video leaves the list. */
	@Test
	void treeFollowsNewMarksAndDeletedVideos() throws Exception {
		mark(a, 1_000);
		Event expand = new Event();
		expand.item = tree.getItem(0);
		tree.notifyListeners(SWT.Expand, expand);
		tree.getItem(0).setExpanded(true);
		assertEquals(1, tree.getItem(0).getItemCount());

		e4.broker.post("TOPIC_BRAMETIX/TIMELINE_ADD", mark(a, 4_000));
		e4.await("the expanded video shows the new mark", () -> tree.getItem(0).getItemCount() == 2, 5_000);

		// the player posts the entity it played, another object of the same row
		e4.broker.post("TOPIC_BRAMETIX/DELETED_ENTITYITEM", AMDB.getMovieFileDB().getMovieFileOneFromUUID(b.getFileUUID()));
		e4.await("the deleted video leaves the library", () -> tree.getItemCount() == 1, 5_000);
		assertEquals(a.getFileFullName(), tree.getItem(0).getText());
	}

	static TimelineEntity mark(MovieFileEntity movie, long ms) {
		TimelineEntity t = new TimelineEntity();
		t.injectInfo(movie, TimelineType.User);
		t.setTimeMs(ms);
		TimelineIndexer.getInstance().updateIndex(t);
		return t;
	}
}
