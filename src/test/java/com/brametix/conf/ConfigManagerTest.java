/*
 * Tests that player settings survive a reload from disk and that defaults apply when the config
 * file is missing or malformed. Before each test, brametix.home points at a fresh temporary
 * directory and the ConfigManager singleton is reloaded. The old property is restored afterwards,
 * so the tests touch neither the real settings nor each other.
 */
package com.brametix.conf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Point;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.config.AppDirConfig;
import com.brametix.model.type.PlayerType;
import com.brametix.player.preference.PlayerPreference;

class ConfigManagerTest {

	@TempDir
	Path home;

	private String oldHome;

	@BeforeEach
	void setHome() {
		oldHome = System.getProperty("brametix.home");
		System.setProperty("brametix.home", home.toString());
		// The singleton still holds the previous home's values until it is reloaded.
		ConfigManager.instance().reload();
	}

	@AfterEach
	void restoreHome() {
		if (oldHome == null) {
			System.clearProperty("brametix.home");
		} else {
			System.setProperty("brametix.home", oldHome);
		}
		ConfigManager.instance().reload();
	}

	@Test
	void settingsFromThePreferenceWindowSurviveARestart() {
		Map<String, Object> data = new HashMap<>();
		data.put("leftRightSec", 7);
		data.put("ctrlLeftRightSec", 45);
		data.put("autoHidePlayerBar", false);
		ConfigManager cm = ConfigManager.instance();
		// These two are not in the map, so the assertions after the reload show that saving writes
		// them as well.
		cm.timelineConfig().playerImageSize = new Point(200, 120);
		cm.videoConfig().playerType = PlayerType.External;
		PlayerPreference.savePlayerConf(data);

		// This is changed in memory after saving, so only a real read from disk brings back 7.
		cm.playerConfig().leftRightSec = 1;
		cm.reload();

		assertEquals(7, cm.playerConfig().leftRightSec);
		assertEquals(45, cm.playerConfig().ctrlLeftRightSec);
		assertFalse(cm.playerConfig().autoHidePlayerBar);
		assertEquals(new Point(200, 120), cm.timelineConfig().playerImageSize);
		assertEquals(PlayerType.External, cm.videoConfig().playerType);
	}

	@Test
	void defaultsWhenTheFileIsMissingOrUnreadable() throws Exception {
		// The fresh temporary home has no config file yet.
		assertDefaults(ConfigManager.instance());

		// Malformed JSON at the config path must also fall back to the defaults.
		Files.writeString(Path.of(AppDirConfig.getInstance().getConfigFilePath()), "{ not json");
		ConfigManager.instance().reload();
		assertDefaults(ConfigManager.instance());
	}

	private static void assertDefaults(ConfigManager cm) {
		assertEquals(5, cm.playerConfig().leftRightSec);
		assertEquals(30, cm.playerConfig().ctrlLeftRightSec);
		assertEquals(100, cm.playerConfig().volume);
		assertTrue(cm.playerConfig().autoHidePlayerBar);
		assertEquals(80, cm.playerPreviewConfig().volume);
		assertTrue(cm.playerPreviewConfig().mute);
		assertEquals(PlayerType.BRAMETIX, cm.videoConfig().playerType);
		assertEquals(new Point(170, 170), cm.timelineConfig().playerImageSize);
	}
}
