package com.brametix.player.video.composite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.e4.ui.workbench.swt.DisplayUISynchronize;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.core.web.PlayListService;
import com.brametix.core.web.PlayListService.PlayItem;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.MovieFileDBTest;
import com.brametix.entity.MovieFileEntity;
import com.brametix.indexer.service.TimelineIndexer;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.model.type.MediaType;
import com.brametix.player.video.IAMRCPPlayer;
import com.brametix.player.widgets.PlaySlider;
import com.brametix.testsupport.E4Harness;

public class PlayerViewCompMarksTest {

	@TempDir
	Path dir;
	final List<Object[]> posts = new ArrayList<>();
	Display display;
	Shell shell;
	PlayerViewComp view;

	/** An interface whose calls go to h (the e4 services and the main player window). */
	public static <T> T proxy(Class<T> type, InvocationHandler h) {
		return type.cast(Proxy.newProxyInstance(PlayerViewCompMarksTest.class.getClassLoader(), new Class<?>[] { type }, h));
	}

	/**
	 * Once the next dialog over parent is open, presses its button labelled label (the dialog blocks the
	 * caller); after 5 s without one, closes the dialogs so the test cannot hang. Returns the pressed dialogs' titles.
	 */
	public static List<String> pressInNextDialog(Shell parent, String label) {
		List<String> titles = new ArrayList<>();
		long end = System.currentTimeMillis() + 5_000;
		Runnable[] press = new Runnable[1];
		press[0] = () -> {
			for (Shell s : parent.getShells()) {
				Button b = E4Harness.find(s, Button.class, button -> label.equals(button.getText()));
				if (b != null) {
					titles.add(s.getText());
					b.notifyListeners(SWT.Selection, new Event());
					return;
				}
			}
			if (System.currentTimeMillis() < end) parent.getDisplay().timerExec(50, press[0]);
			else for (Shell s : parent.getShells()) s.dispose();
		};
		parent.getDisplay().timerExec(50, press[0]);
		return titles;
	}

	/** Runs the UI loop until the condition holds, at most 10 s. */
	void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10_000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			if (!display.readAndDispatch()) Thread.yield();
		}
	}

	/** Seeks the paused player, waits till it shows that time and presses Ctrl+P on the video. */
	long ctrlPAt(long ms) {
		view.setTime(ms);
		waitFor(() -> Math.abs(view.getTime() - ms) < 200);
		long time = view.getTime();
		Event key = new Event();
		key.keyCode = 'p';
		key.character = 0x10;
		key.stateMask = SWT.CTRL;
		view.getVideoSurfaceComposite().notifyListeners(SWT.KeyDown, key);
		return time;
	}

	/** Clicks the slider at a pin's x and returns the mark it posts to the player. */
	TimelineEntity clickPin(PlaySlider slider, int x) {
		posts.clear();
		Event e = new Event();
		e.button = 1;
		e.x = x;
		e.y = slider.getTimelineYPos() + 4;
		slider.notifyListeners(SWT.MouseDown, e);
		slider.notifyListeners(SWT.MouseUp, e);
		return posts.stream().filter(p -> p[0].equals("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM")).map(p -> (TimelineEntity) p[1])
				.findFirst().orElseThrow(() -> new AssertionError("no pin at x " + x));
	}

	/**
	 * Ctrl+P on the playing video stores a start mark at the current time, a second Ctrl+P (choosing "end
	 * point" in the dialog) closes that span, and a Ctrl+P inside the closed span is refused; the stored row
	 * and the slider's start and end pins follow.
	 */
	@Test
	void ctrlPMarksASpanAndRefusesAMarkInsideIt() throws Exception {
		System.setProperty("brametix.home", dir.resolve("home").toString());
		MovieFileEntity movie = AMDB.getMovieFileDB().insertMovieFile(MovieFileDBTest.makeVideo(dir).getPath());
		PlayItem item = PlayListService.getInstance().makePlayItem(movie);

		display = new Display();
		try {
			shell = new Shell(display);
			shell.setLayout(new FillLayout());
			shell.setSize(640, 400);
			Composite topComp = new Composite(new Shell(display), SWT.NONE);
			topComp.setLayoutData(new GridData());
			IEclipseContext context = EclipseContextFactory.create();
			context.set(IEventBroker.class, proxy(IEventBroker.class, (p, m, a) -> {
				if (m.getName().equals("post")) posts.add(a);
				return m.getReturnType() == boolean.class ? true : null;
			}));
			context.set(UISynchronize.class, new DisplayUISynchronize(display));
			context.set(EHandlerService.class, proxy(EHandlerService.class, (p, m, a) -> null));
			context.set(ECommandService.class, proxy(ECommandService.class, (p, m, a) -> null));
			context.set(ESelectionService.class, proxy(ESelectionService.class, (p, m, a) -> null));
			IAMRCPPlayer main = proxy(IAMRCPPlayer.class, (p, m, a) -> switch (m.getName()) {
				case "getTopComp" -> topComp;
				case "getMediaType" -> MediaType.Movie;
				default -> null;
			});
			view = new PlayerViewComp(main, shell, SWT.NONE);
			ContextInjectionFactory.inject(view, context);
			shell.layout(true, true);
			shell.open();
			try {
				view.currentPlayerItemChanged(item); // the player's PLAY_ITEM_CHANGED handler
				waitFor(() -> view.getMediaPlayer().status().isPlaying() && view.getTime() > 0);
				view.getMediaPlayer().controls().pause();
				waitFor(() -> !view.getMediaPlayer().status().isPlaying());

				// 1) 시작점: 앞에 표시가 없으니 바로 저장
				long start = ctrlPAt(1_000);
				List<TimelineEntity> rows = TimelineIndexer.getInstance().getUserTimelineList(movie.getDocId());
				assertEquals(1, rows.size());
				assertEquals(start, rows.get(0).getTimeMs());
				assertEquals(0, rows.get(0).getTimeMsEnd());
				assertNotNull(rows.get(0).getImageData());
				assertEquals(1, posts.stream().filter(p -> p[0].equals("TOPIC_BRAMETIX/TIMELINE_ADD")).count());

				// 2) 종료점: 대화상자에서 "앞 타임라인의 종료지점으로 지정하기"
				List<String> choice = pressInNextDialog(shell, "앞 타임라인의 종료지점으로 지정하기");
				long end = ctrlPAt(3_500);
				assertEquals(List.of("사용자 타임라인 추가 및 종료점 지정"), choice);
				rows = TimelineIndexer.getInstance().getUserTimelineList(movie.getDocId());
				assertEquals(1, rows.size());
				assertEquals(start, rows.get(0).getTimeMs());
				assertEquals(end, rows.get(0).getTimeMsEnd());
				assertNotNull(rows.get(0).getImageDataEnd());

				// 3) 닫힌 구간 안: 경고만 나오고 저장 없음
				List<String> warning = pressInNextDialog(shell, "OK");
				ctrlPAt(2_000);
				assertEquals(List.of("타임라인 구간(시작~끝)에는 추가 불가"), warning);
				rows = TimelineIndexer.getInstance().getUserTimelineList(movie.getDocId());
				assertEquals(1, rows.size());
				assertEquals(end, rows.get(0).getTimeMsEnd());

				// 재생바: 시작 핀과 종료 핀이 그 표시를 가리킨다
				PlaySlider slider = E4Harness.find(view, PlaySlider.class, x -> true);
				view.getVideoSurfaceComposite().notifyListeners(SWT.MouseMove, new Event()); // shows the bar if hidden
				slider.redraw();
				slider.update();
				while (display.readAndDispatch()) {}
				TimelineEntity pin = clickPin(slider, slider.getTimelineXPos(start) + 4);
				assertEquals(rows.get(0).getDocId(), pin.getDocId());
				assertFalse(pin.isEndPlay(), "start pin plays from the start");
				pin = clickPin(slider, slider.getTimelineXPos(end));
				assertEquals(rows.get(0).getDocId(), pin.getDocId());
				assertTrue(pin.isEndPlay(), "end pin plays from the end");
				assertEquals(end, pin.getTimeMsEnd());
			} finally {
				while (display.readAndDispatch()) {}
				view.preDestroy();
			}
		} finally {
			PlayListService.getInstance().clear();
			display.dispose();
		}
	}
}
