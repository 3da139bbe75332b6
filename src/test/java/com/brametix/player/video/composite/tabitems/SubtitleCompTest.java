/*
 * Exercises the subtitle tab: loading the .srt beside a movie into a table, editing a cue in
 * place, saving it back, and handling unreadable or untidy files. The first test builds its own
 * Display, a broker proxy that records posts, and a player whose view reports 2000 ms. The other
 * tests use E4Harness and the shared load setup. Each test points brametix.home at a temp folder
 * before touching AMDB and clears the PlayListService singleton in finally, since setPlayItem
 * leaves the item there. Movies are plain text files because only their paths matter.
 */
package com.brametix.player.video.composite.tabitems;

import static com.brametix.player.video.composite.PlayerViewCompMarksTest.pressInNextDialog;
import static com.brametix.player.video.composite.PlayerViewCompMarksTest.proxy;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.nebula.widgets.chips.Chips;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.core.web.PlayListService;
import com.brametix.core.web.PlayListService.PlayItem;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.player.video.IAMRCPPlayer;
import com.brametix.player.video.composite.IPlayerView;
import com.brametix.testsupport.E4Harness;

class SubtitleCompTest {

	/**
	 * Two cues, each followed by a blank line. The first holds Korean text so that reading and
	 * writing UTF-8 is exercised.
	 */
	static final String SRT = "1\n00:00:01,000 --> 00:00:02,500\n안녕하세요\n\n2\n00:00:03,000 --> 00:00:04,000\nSecond line\n\n";

	@TempDir
	Path dir;

	/**
	 * Column 2 of each row holds the cue text.
	 */
	static List<String> texts(Table table) {
		return Arrays.stream(table.getItems()).map(i -> i.getText(2)).toList();
	}

	/** The tab loads the .srt beside the movie, a cue edited in the table is saved to that file, and a reload shows it. */
	@Test
	void editedCueIsSavedBesideTheMovieAndReloaded() throws Exception {
		System.setProperty("brametix.home", dir.resolve("home").toString());
		Path video = Files.writeString(dir.resolve("talk.mkv"), "not played here");
		Path srt = Files.writeString(dir.resolve("talk.srt"), SRT, StandardCharsets.UTF_8);
		MovieFileEntity movie = AMDB.getMovieFileDB().insertMovieFile(video.toString());
		PlayItem item = PlayListService.getInstance().makePlayItem(movie);
		PlayListService.getInstance().setPlayItem(item);

		List<Object[]> posts = new ArrayList<>();
		IEventBroker broker = proxy(IEventBroker.class, (p, m, a) -> {
			if (m.getName().equals("post")) posts.add(a);
			return m.getReturnType() == boolean.class ? true : null;
		});
		// getTime answers 2000 ms, the value the save is expected to post. Every other call
		// answers null.
		IPlayerView view = proxy(IPlayerView.class, (p, m, a) -> m.getName().equals("getTime") ? 2_000L : null);
		IAMRCPPlayer player = proxy(IAMRCPPlayer.class, (p, m, a) -> m.getName().equals("getPlayer") ? view : null);

		Display display = new Display();
		try {
			Shell shell = new Shell(display);
			shell.setSize(700, 400);
			shell.setLayout(new FillLayout());
			IEclipseContext context = EclipseContextFactory.create();
			context.set(IEventBroker.class, broker);
			SubtitleComp tab = new SubtitleComp(player, shell);
			// Injection after construction supplies the broker that the tab posts to.
			ContextInjectionFactory.inject(tab, context);
			shell.layout(true, true);
			shell.open();

			tab.dataLoading(item);
			Table table = E4Harness.find(tab.getControl(), Table.class, x -> true);
			// Dispatches whatever loading queued before the rows are read.
			while (display.readAndDispatch()) {}
			assertEquals(List.of("안녕하세요", "Second line"), texts(table));

			// 셀 편집: 두 번째 자막의 텍스트 칸을 클릭, 편집기에 새 문장을 넣고 Enter
			Rectangle cell = table.getItem(1).getBounds(2);
			Event click = new Event();
			click.button = 1;
			click.x = cell.x + 5;
			click.y = cell.y + cell.height / 2;
			// The row is selected first; the press on its text column then opens the cell editor,
			// found as the table's visible Text.
			table.setSelection(1);
			table.notifyListeners(SWT.MouseDown, click);
			Text editor = E4Harness.find(table, Text.class, Text::isVisible);
			editor.setText("Edited line");
			// DefaultSelection stands for Enter. It commits the edit to the table but not yet to
			// the file.
			editor.notifyListeners(SWT.DefaultSelection, new Event());
			assertEquals(List.of("안녕하세요", "Edited line"), texts(table));

			// Scheduled before the save because the confirmation dialog blocks the caller. The
			// returned list is filled when OK is pressed.
			List<String> dialogs = pressInNextDialog(shell, "OK");
			Chips save = E4Harness.find(tab.getControl(), Chips.class, x -> true); // "변경 저장하기", the tab's first chip
			save.notifyListeners(SWT.Selection, new Event());
			assertEquals(List.of("확인"), dialogs);

			String written = Files.readString(srt, StandardCharsets.UTF_8);
			// Spaces before line ends are dropped, so only the cue content and layout are
			// compared.
			assertEquals(SRT.replace("Second line", "Edited line"), written.replaceAll(" +\n", "\n"));
			// The first post carries the save topic and the 2000 ms that the view proxy reported.
			assertEquals(List.of("TOPIC_BRAMETIX/SUBTITLE_SAVE", 2_000L), List.of(posts.get(0)));

			// Re-reading from the file must show the saved edit, not just the table's old state.
			tab.subtitleChanged(movie);
			assertEquals(List.of("안녕하세요", "Edited line"), texts(table));
		} finally {
			PlayListService.getInstance().clear();
			display.dispose();
		}
	}

	/** The tab in a new shell, loaded with the movie name.mkv whose .srt beside it holds srt. */
	SubtitleComp load(E4Harness e4, String name, String srt) throws Exception {
		System.setProperty("brametix.home", dir.resolve("home").toString());
		Path video = Files.writeString(dir.resolve(name + ".mkv"), "not played here");
		Files.writeString(dir.resolve(name + ".srt"), srt, StandardCharsets.UTF_8);
		PlayItem item = PlayListService.getInstance().makePlayItem(AMDB.getMovieFileDB().insertMovieFile(video.toString()));
		PlayListService.getInstance().setPlayItem(item);
		// The tab gets a new shell and no player.
		SubtitleComp tab = new SubtitleComp(null, new Shell(e4.display));
		ContextInjectionFactory.inject(tab, e4.context);
		tab.dataLoading(item);
		return tab;
	}

	/** A .srt the parser cannot read is reported, and the save button then leaves it as it was. */
	@Test
	void unreadableSrtIsReportedAndNotOverwritten() throws Exception {
		// The timestamps lack the ",mmm" milliseconds part, which is what the parser is expected
		// to reject.
		String bad = "1\n00:00:01 --> 00:00:02\nNo milliseconds\n\n";
		try (E4Harness e4 = new E4Harness()) {
			SubtitleComp tab = load(e4, "bad", bad);
			E4Harness.find(tab.getControl(), Chips.class, x -> true).notifyListeners(SWT.Selection, new Event());
			// Each dismissed dialog is cut at " |" to keep its title. Two Error titles are
			// expected across the load and the save press.
			assertEquals(List.of("Error", "Error"), e4.dismissedDialogs().stream().map(d -> d.split(" \\|")[0]).toList());
			// The file must still hold exactly the bad text after the save press.
			assertEquals(bad, Files.readString(dir.resolve("bad.srt")));
		} finally {
			PlayListService.getInstance().clear();
		}
	}

	/** The last cue of a file that ends right after its text is listed too; an item without a movie empties the list. */
	@Test
	void lastCueIsListedAndItemWithoutMovieEmptiesTheList() throws Exception {
		try (E4Harness e4 = new E4Harness()) {
			// The file ends right after the last cue's text, with no blank line after it.
			SubtitleComp tab = load(e4, "last", "1\n00:00:01,000 --> 00:00:02,000\nLast line\n");
			Table table = E4Harness.find(tab.getControl(), Table.class, x -> true);
			assertEquals(List.of("Last line"), texts(table));
			// A PlayItem without a movie must leave the table empty.
			tab.dataLoading(new PlayItem(null, null));
			assertEquals(List.of(), texts(table));
		} finally {
			PlayListService.getInstance().clear();
		}
	}
}
