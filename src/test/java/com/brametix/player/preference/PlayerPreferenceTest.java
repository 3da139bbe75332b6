/*
 * Drives the player preference window from stored seek steps, through an edit, back to saved
 * config. pw.open() runs its own event loop until the window closes. The checks and the OK press
 * are therefore queued beforehand with asyncExec and run inside that loop. brametix.home is
 * restored and reloaded in finally so later tests see their own settings.
 */
package com.brametix.player.preference;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.widgets.opal.preferencewindow.PreferenceWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.conf.ConfigManager;

class PlayerPreferenceTest {

	@TempDir
	Path home;

	/** The window shows the stored seek steps, and OK hands the edited ones to the saver. */
	@Test
	void seekStepsGoFromConfigThroughWindowToConfig() {
		String oldHome = System.getProperty("brametix.home");
		System.setProperty("brametix.home", home.toString());
		ConfigManager cm = ConfigManager.instance();
		cm.reload();
		Display display = new Display();
		try {
			// These are set after the reload and before the window is built, because the window
			// reads these in-memory fields.
			cm.playerConfig().leftRightSec = 7;
			cm.playerConfig().ctrlLeftRightSec = 45;
			Shell shell = new Shell(display);
			PreferenceWindow pw = PlayerPreference.createPlayerPrefWindow(shell);
			List<Integer> shown = new ArrayList<>();
			display.asyncExec(() -> {
				for (Shell s : display.getShells()) {
					// Skips the test's own parent shell; the preference window is a different
					// shell.
					if (s == shell)
						continue;
					// The spinners come in widget-tree order, which the test expects to be
					// leftRightSec then ctrlLeftRightSec, giving [7, 45].
					List<Spinner> spinners = find(s, Spinner.class);
					spinners.forEach(sp -> shown.add(sp.getSelection()));
					spinners.get(0).setSelection(12);
					for (Button b : find(s, Button.class)) {
						if ("OK".equals(b.getText())) {
							b.notifyListeners(SWT.Selection, new Event());
							// Returns after the first OK so the window is closed only once.
							return;
						}
					}
				}
			});

			assertTrue(pw.open());
			assertEquals(List.of(7, 45), shown);
			assertEquals(12, pw.getValues().get("leftRightSec"));
			PlayerPreference.savePlayerConf(pw.getValues());
			// The reload proves the values reached the file. ctrlLeftRightSec stays 45 because it
			// was not edited.
			cm.reload();
			assertEquals(12, cm.playerConfig().leftRightSec);
			assertEquals(45, cm.playerConfig().ctrlLeftRightSec);
		} finally {
			display.dispose();
			if (oldHome == null)
				System.clearProperty("brametix.home");
			else
				System.setProperty("brametix.home", oldHome);
			cm.reload();
		}
	}

	/**
	 * Depth first: each match is added before the matches inside it, so the order follows the
	 * widget tree.
	 */
	private static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Composite)
				found.addAll(find((Composite) c, type));
		}
		return found;
	}
}
