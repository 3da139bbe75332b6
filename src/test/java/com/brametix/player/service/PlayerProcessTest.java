/*
 * Checks two ways a child process gets started: PlayerProcess.runningProcess directly, and
 * PlayerService.play with an external player configured. Each child writes a marker file that
 * waitFor polls. The commands use sh.
 */
package com.brametix.player.service;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.conf.ConfigManager;
import com.brametix.conf.entity.VideoConfig;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.type.PlayerType;

import java.nio.file.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerProcessTest {

	/**
	 * Polls 150 times at 100 ms, about 15 s in all, and returns false on timeout. Content is
	 * checked too, because the file can exist before the text is written.
	 */
	private static boolean waitFor(Path file, String text) throws Exception {
		for (int i = 0; i < 150; i++) {
			if (Files.exists(file) && Files.readString(file).contains(text)) return true;
			Thread.sleep(100);
		}
		return false;
	}

	@Test
	void childWithMuchOutputFinishes(@TempDir Path dir) throws Exception {
		Path done = dir.resolve("done");
		// The marker is written only after about 2 MB to stdout and then 2 MB to stderr have been
		// written.
		PlayerProcess.runningProcess(new String[] { "sh", "-c",
				"yes | head -c 2000000; yes | head -c 2000000 >&2; echo done > '" + done + "'" });
		assertTrue(waitFor(done, "done"));
	}

	@Test
	void externalPlayerStartedWithFile(@TempDir Path dir) throws Exception {
		Path out = dir.resolve("out");
		Path script = dir.resolve("player.sh");
		Files.writeString(script, "#!/bin/sh\necho \"$1\" > '" + out + "'\n");
		script.toFile().setExecutable(true);
		MovieFileEntity movie = new MovieFileEntity();
		movie.setFilePath(dir.resolve("movie.mp4").toString());
		VideoConfig cfg = ConfigManager.instance().videoConfig();
		cfg.playerType = PlayerType.External;
		cfg.playerExternalPath = script.toString();
		// The config is a shared singleton, so finally puts the player type and path back for
		// other tests.
		try {
			PlayerService.getInstance().play(null, movie);
			assertTrue(waitFor(out, movie.getFilePath()));
		} finally {
			cfg.playerType = PlayerType.BRAMETIX;
			cfg.playerExternalPath = "";
		}
	}
}
