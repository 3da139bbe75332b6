package com.brametix.ui.theme;

import com.brametix.conf.ConfigManager;

public class ThemeUtil {

	/** The theme comes from the program's settings (dark by default). */
	public static boolean isDarkTheme() {
		return ConfigManager.instance().playerConfig().darkTheme;
	}
}
