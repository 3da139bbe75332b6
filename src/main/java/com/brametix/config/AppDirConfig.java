package com.brametix.config;

import java.io.File;

/**
 * Folders of the application. All sit under one home folder: the system property
 * "brametix.home", else ${user.home}/.brametix. Each getter reads the property again and
 * creates its folder when missing.
 */
public class AppDirConfig {

	public static final String HOME_PROPERTY = "brametix.home";

	private static final AppDirConfig INSTANCE = new AppDirConfig();

	private AppDirConfig() {
	}

	public static AppDirConfig getInstance() {
		return INSTANCE;
	}

	public String getHomeDirPath() {
		String home = System.getProperty(HOME_PROPERTY);
		if (home == null || home.isBlank()) {
			home = System.getProperty("user.home") + File.separator + ".brametix";
		}
		return ensureDir(new File(home));
	}

	public String getTempDirPath() {
		return subDir("temp");
	}

	public String getMovieCutDirPath() {
		return subDir("moviecut");
	}

	public String getDBDirPath() {
		return subDir("db");
	}

	/** The program's own VLC module folder. */
	public String getVLCDirPath() {
		return subDir("ext" + File.separator + "vlc");
	}

	public String getConfigFilePath() {
		return new File(getHomeDirPath(), "brametix-config.json").getAbsolutePath();
	}

	private String subDir(String name) {
		return ensureDir(new File(getHomeDirPath(), name));
	}

	private static String ensureDir(File dir) {
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
