package com.brametix.player.video;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.conf.ConfigManager;
import com.brametix.core.web.PlayListService;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.player.service.PlayerService;
import com.brametix.player.video.composite.PlayerViewComp;
import com.brametix.player.video.events.PlayEvent;
import com.brametix.player.video.events.PlayerToggleEvent;
import com.brametix.testsupport.E4Harness;
import com.brametix.testsupport.Videos;
import com.brametix.ui.widgets.coolbutton.CoolButton;

import uk.co.caprica.vlcj.player.embedded.EmbeddedMediaPlayer;

/**
 * The player window as the library opens it: {@code PlayerService.play(context, list, item)} builds
 * the whole BRAMETIXPlayer window (top bar, tab pages, the PlayerViewComp with its libVLC player)
 * in an e4 context of {@link E4Harness}, and the tests use it as a user does: keys on the video,
 * clicks on its chip and menu.
 */
class BRAMETIXPlayerTest {

	@TempDir
	Path dir;

	E4Harness e4;

	@BeforeEach
	void setUp() {
		System.setProperty("brametix.home", dir.resolve("home").toString());
		e4 = new E4Harness();
	}

	@AfterEach
	void tearDown() {
		try {
			if (BRAMETIXPlayer.INSTANCE != null) {
				BRAMETIXPlayer.INSTANCE.close();
			}
		} finally {
			e4.close();
		}
	}

	MovieFileEntity movie(String name, int seconds) throws Exception {
		return AMDB.getMovieFileDB().insertMovieFile(Videos.make(dir, name, seconds).getPath());
	}

	/** The file the player is playing, null when it plays nothing. */
	static String playing(EmbeddedMediaPlayer player) {
		if (!player.status().isPlaying() || player.media().info() == null) {
			return null;
		}
		return Videos.pathOf(player.media().info().mrl());
	}

	/** Opens the window for the list with the item chosen and waits until it plays the item. */
	IAMRCPPlayer open(List<MovieFileEntity> list, MovieFileEntity chosen) {
		PlayerService.getInstance().play(e4.context, list, chosen);
		IAMRCPPlayer window = BRAMETIXPlayer.INSTANCE;
		assertNotNull(window, "the player window is made");
		assertTrue(BRAMETIXPlayer.isRunning());
		assertNotNull(window.getPlayer().getMediaPlayer(), "the window's view made its libVLC player");
		EmbeddedMediaPlayer player = window.getPlayer().getMediaPlayer();
		e4.await("the chosen item " + chosen.getFileFullName() + " plays",
				() -> chosen.getFilePath().equals(playing(player)), 10_000);
		while (e4.display.readAndDispatch()) {
			// what the opening queued, such as bringing the window to the front
		}
		return window;
	}

	static void key(Control control, int keyCode, int stateMask) {
		Event e = new Event();
		e.keyCode = keyCode;
		e.stateMask = stateMask;
		control.notifyListeners(SWT.KeyDown, e);
	}

	/** A left click at (2, 2): press, then release. */
	static void click(Control control) {
		Event e = new Event();
		e.button = 1;
		e.x = 2;
		e.y = 2;
		control.notifyListeners(SWT.MouseDown, e);
		control.notifyListeners(SWT.MouseUp, e);
	}

	static Composite videoSurface(IAMRCPPlayer window) {
		return ((PlayerViewComp) window.getPlayer()).getVideoSurfaceComposite();
	}

	/**
	 * The window plays the item chosen from the list; at its end the next one of the list plays, and
	 * Page Down plays the one after.
	 */
	@Test
	void windowPlaysTheChosenItemThenTheNextOnesOfTheList() throws Exception {
		MovieFileEntity a = movie("a.mp4", 10), b = movie("b.mp4", 2), c = movie("c.mp4", 10), d = movie("d.mp4", 10);

		IAMRCPPlayer window = open(List.of(a, b, c, d), b);

		EmbeddedMediaPlayer player = window.getPlayer().getMediaPlayer();
		assertTrue(window.getShell().isVisible());
		assertEquals("b.mp4", window.getShell().getText());
		assertEquals(4, PlayListService.getInstance().size());
		assertEquals(1, PlayListService.getInstance().getPlayItemIndex());

		e4.await("after b's 2 s the next item c plays", () -> c.getFilePath().equals(playing(player)), 15_000);
		assertEquals("c.mp4", window.getShell().getText());

		key(videoSurface(window), SWT.PAGE_DOWN, 0);
		e4.await("Page Down plays the next item d", () -> d.getFilePath().equals(playing(player)), 10_000);
		assertEquals("d.mp4", window.getShell().getText());
		assertEquals(3, PlayListService.getInstance().getPlayItemIndex());
		assertEquals(List.of(PlayEvent.NEXT, PlayEvent.NEXT), e4.broker.data("TOPIC_BRAMETIX/Player/MainviewPlayer"));
		assertSame(window, BRAMETIXPlayer.INSTANCE, "one window all along");
		assertEquals(List.of(), e4.dismissedDialogs());
	}

	/** On a video with two audio tracks the audio chip's menu lists both, and its second item switches to the second. */
	@Test
	void audioMenuSwitchesToTheSecondTrack() throws Exception {
		File video = Videos.makeWithTwoAudioTracks(dir, "two.mkv", 10);
		MovieFileEntity movie = AMDB.getMovieFileDB().insertMovieFile(video.getPath());

		IAMRCPPlayer window = open(List.of(movie), movie);

		EmbeddedMediaPlayer player = window.getPlayer().getMediaPlayer();
		assertEquals(3, player.audio().trackCount(), "libVLC sees two tracks and 'disable'");
		int first = player.audio().track();
		CoolButton speakChip = E4Harness.find(window.getShell(), CoolButton.class,
				b -> "오디오 채널 선택".equals(b.getToolTipText()));
		assertNotNull(speakChip, "the audio chip");

		// the chip opens its menu once the menu has the tracks (until then a click shows nothing)
		e4.await("a click on the audio chip opens the audio menu", () -> {
			click(speakChip);
			return e4.waitUntil(() -> !e4.shownMenus().isEmpty(), 500);
		}, 10_000);
		assertTrue(speakChip.getVisible());
		Menu menu = e4.shownMenus().get(e4.shownMenus().size() - 1);
		MenuItem[] items = menu.getItems();
		assertEquals(List.of("[Audio] 영어", "[Audio] 한국어"), Arrays.stream(items).map(MenuItem::getText).toList());
		assertTrue(items[0].getSelection(), "the track playing is checked");
		assertEquals(first, items[0].getData("id"));
		int second = (int) items[1].getData("id");
		assertNotEquals(first, second);

		// the user picks the second item: the radio check moves to it and it is selected
		items[0].setSelection(false);
		items[1].setSelection(true);
		items[1].notifyListeners(SWT.Selection, new Event());
		menu.setVisible(false);

		e4.await("the player switches to the second audio track", () -> player.audio().track() == second, 5_000);
		assertTrue(player.status().isPlaying());
		assertEquals(List.of(), e4.dismissedDialogs());
	}

	/** The bars hide after two idle seconds and come back on a mouse move; while paused they stay. */
	@Test
	void barsHideWhenIdleButStayWhilePaused() throws Exception {
		MovieFileEntity movie = movie("bars.mp4", 20);
		IAMRCPPlayer window = open(List.of(movie), movie);
		EmbeddedMediaPlayer player = window.getPlayer().getMediaPlayer();
		Composite top = window.getTopComp();
		e4.await("idle, the bars hide", () -> !top.getVisible(), 5_000);

		videoSurface(window).notifyListeners(SWT.MouseMove, new Event());
		assertTrue(top.getVisible(), "a mouse move shows them");
		key(videoSurface(window), ' ', 0);
		e4.await("Space pauses", () -> !player.status().isPlaying(), 5_000);
		assertFalse(e4.waitUntil(() -> !top.getVisible(), 3_000), "paused, the bars stay");

		key(videoSurface(window), ' ', 0);
		e4.await("playing again, the bars hide", () -> !top.getVisible(), 5_000);
	}

	/** Closed in full screen, the window opens full screen again. */
	@Test
	void closedInFullScreenOpensFullScreenAgain() throws Exception {
		MovieFileEntity movie = movie("full.mp4", 10);
		IAMRCPPlayer window = open(List.of(movie), movie);
		e4.broker.post("TOPIC_BRAMETIX/Player/MainviewPlayer", PlayerToggleEvent.All);
		e4.await("Enter's toggle makes it full screen", () -> window.getShell().getFullScreen(), 5_000);
		window.close();
		assertTrue(ConfigManager.instance().playerConfig().fullScreen);

		Shell again = open(List.of(movie), movie).getShell();
		assertTrue(again.getFullScreen());
		again.setFullScreen(false); // closed out of full screen, the next tests' windows are not
	}
}
