package com.brametix.player.parts;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MDirectToolItem;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuFactory;
import org.eclipse.e4.ui.model.application.ui.menu.MToolBar;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.indexer.entity.LireEntity;
import com.brametix.player.PlayerImages;
import com.brametix.player.video.events.SnapshotEvent;
import com.brametix.testsupport.E4Harness;
import com.brametix.testsupport.Videos;
import com.brametix.util.ImageUtil;

import uk.co.caprica.vlcj.player.embedded.EmbeddedMediaPlayer;

/**
 * The preview part as the workbench makes it: injected into an e4 context of {@link E4Harness} with
 * its part model (the tool bar items it looks up) and parent composite, its libVLC player in a shown
 * window, the selection and the snapshot arriving as workbench events.
 */
class PreviewPlayerPartTest {

	@TempDir
	Path dir;

	E4Harness e4;
	PreviewPlayerPart preview;
	MDirectToolItem previewItem, stopItem;

	@BeforeEach
	void openPreview() {
		System.setProperty("brametix.home", dir.resolve("home").toString());
		// a stop latched by another part instance (the flag is static) would keep the preview idle
		PreviewPlayerPart.stopFlag = false;
		e4 = new E4Harness();
		Shell shell = new Shell(e4.display);
		shell.setLayout(new FillLayout());
		shell.setSize(640, 480);
		Composite parent = new Composite(shell, SWT.NONE);
		shell.open();

		MPart part = MBasicFactory.INSTANCE.createPart();
		MToolBar toolbar = MMenuFactory.INSTANCE.createToolBar();
		previewItem = toolItem(toolbar, "com.brametix.player.directtoolitem.preview");
		stopItem = toolItem(toolbar, "com.brametix.player.directtoolitem.previewStop");
		toolItem(toolbar, "com.brametix.player.directtoolitem.volumeIcon");
		part.setToolbar(toolbar);

		IEclipseContext partContext = e4.context.createChild("preview part");
		partContext.set(MPart.class, part);
		partContext.set(Composite.class, parent);
		preview = ContextInjectionFactory.make(PreviewPlayerPart.class, partContext);
		shell.layout(true, true);
	}

	@AfterEach
	void close() {
		try {
			if (preview != null) {
				preview.preDestroy();
			}
		} finally {
			e4.close();
		}
	}

	static MDirectToolItem toolItem(MToolBar toolbar, String id) {
		MDirectToolItem item = MMenuFactory.INSTANCE.createDirectToolItem();
		item.setElementId(id);
		toolbar.getChildren().add(item);
		return item;
	}

	/**
	 * Selects the movie as the library does (TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM) and waits until the
	 * preview plays it at 30 %.
	 */
	EmbeddedMediaPlayer selectAndAwaitThirtyPercent(MovieFileEntity movie) {
		EmbeddedMediaPlayer player = preview.getMediaPlayer();
		assertNotNull(player, "the preview made its libVLC player");
		long start = System.currentTimeMillis();
		e4.broker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", List.<Object>of(movie));
		e4.await("the preview plays the selection", player.status()::isPlaying, 8_000);
		e4.await("the preview seeks to 30 %", () -> player.status().position() >= 0.29f, 8_000);
		// of 30 s, played from the start it would take 9 s to get there
		assertTrue(System.currentTimeMillis() - start < 8_000);
		return player;
	}

	/** A selected video plays in the preview from 30 % of its length on, and the tool bar shows pause. */
	@Test
	void selectedVideoPlaysFromThirtyPercent() throws Exception {
		File video = Videos.make(dir, "preview.mp4", 30);
		MovieFileEntity movie = AMDB.getMovieFileDB().insertMovieFile(video.getPath());

		EmbeddedMediaPlayer player = selectAndAwaitThirtyPercent(movie);

		assertEquals(video.getPath(), Videos.pathOf(player.media().info().mrl()));
		assertTrue(player.status().isPlaying());
		float position = player.status().position();
		assertTrue(position >= 0.29f && position < 0.40f, "position " + position);
		long time = player.status().time();
		assertTrue(time >= 8_700 && time < 12_000, "time " + time + " ms of 30 s");
		assertEquals(position, preview.getPosition(), 0.05);
		e4.await("the play item shows pause",
				() -> PlayerImages.PAUSE.getImageURI().equals(previewItem.getIconURI()), 5_000);
		assertFalse(stopItem.isSelected());
		assertEquals(List.of(), e4.dismissedDialogs());
	}

	/**
	 * The snapshot event (the preview tool bar's snapshot) stores the frame shown as the movie's thumb
	 * in its DB row, and the library is told to refresh the movie.
	 */
	@Test
	void snapshotEventStoresTheFrameAsTheMovieThumb() throws Exception {
		// its brightness tells a frame's time: grey level = 255 * time / 30 s
		File video = Videos.makeGreyRamp(dir, "snap.mp4", 30);
		MovieFileEntity movie = AMDB.getMovieFileDB().insertMovieFile(video.getPath());
		byte[] oldThumb = { 1, 2, 3 };
		movie.setThumb(oldThumb);
		AMDB.getMovieFileDB().updateMovieFileThumb(movie);

		EmbeddedMediaPlayer player = selectAndAwaitThirtyPercent(movie);
		// the seek is reported at once; a picture from there on takes a moment
		long seekedTo = player.status().time();
		e4.await("it plays on from the seek", () -> player.status().time() >= seekedTo + 500, 8_000);
		e4.broker.post("TOPIC_BRAMETIX/Player/PreviewPlayer", SnapshotEvent.INSTANCE);

		e4.await("the movie row gets a new thumb", () -> !Arrays.equals(oldThumb, storedThumb(movie)), 8_000);
		long timeMs = player.status().time();
		BufferedImage thumb = ImageIO.read(new ByteArrayInputStream(storedThumb(movie)));
		assertNotNull(thumb, "the stored thumb is an image");
		assertEquals(ImageUtil.ImageThumbType.MovieFile.getWidth(), thumb.getWidth());
		assertEquals(ImageUtil.ImageThumbType.MovieFile.getHeight(), thumb.getHeight());
		double grey = meanGrey(thumb);
		double expected = 255.0 * timeMs / 30_000;
		assertTrue(grey > 50 && Math.abs(grey - expected) < 25,
				"the thumb is the frame shown at about " + timeMs + " ms: grey " + grey + ", expected " + expected);

		assertArrayEquals(storedThumb(movie), movie.getThumb());
		e4.await("the refresh event is posted",
				() -> e4.broker.data("TOPIC_BRAMETIX/REFRESH_ENTITYITEM").contains(movie), 5_000);
		assertTrue(e4.shownWindows().stream().anyMatch(w -> w.contains("스냅샷 생성")), e4.shownWindows().toString());
		assertEquals(List.of(), e4.dismissedDialogs());
	}

	/** After an index hit of another video plays, a snapshot is not stored as the movie's thumb. */
	@Test
	void snapshotAfterAnIndexHitLeavesTheMovieThumb() throws Exception {
		MovieFileEntity movie = AMDB.getMovieFileDB().insertMovieFile(Videos.make(dir, "movie.mp4", 30).getPath());
		byte[] oldThumb = { 1, 2, 3 };
		movie.setThumb(oldThumb);
		AMDB.getMovieFileDB().updateMovieFileThumb(movie);
		EmbeddedMediaPlayer player = selectAndAwaitThirtyPercent(movie);

		LireEntity hit = new LireEntity();
		hit.setFilePath(Videos.make(dir, "hit.mp4", 10).getPath());
		e4.broker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", List.<Object>of(hit));
		e4.await("the hit's video plays", () -> player.status().isPlaying() && player.media().info() != null
				&& hit.getFilePath().equals(Videos.pathOf(player.media().info().mrl())), 8_000);
		e4.await("it shows frames from 30 % on", () -> player.status().time() >= 3_500, 8_000);
		e4.broker.post("TOPIC_BRAMETIX/Player/PreviewPlayer", SnapshotEvent.INSTANCE);

		assertFalse(e4.waitUntil(() -> !Arrays.equals(oldThumb, storedThumb(movie)), 2_000), "the movie keeps its thumb");
		assertArrayEquals(oldThumb, movie.getThumb());
		assertEquals(List.of(), e4.dismissedDialogs());
	}

	static byte[] storedThumb(MovieFileEntity movie) {
		try {
			return AMDB.getMovieFileDB().getMovieFileOneFromUUID(movie.getDocId()).getThumb();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Mean of the red, green and blue levels, 0..255. */
	static double meanGrey(BufferedImage image) {
		long sum = 0;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				int rgb = image.getRGB(x, y);
				sum += ((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff);
			}
		}
		return sum / (3.0 * image.getWidth() * image.getHeight());
	}
}
