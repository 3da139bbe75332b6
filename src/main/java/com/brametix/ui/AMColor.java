package com.brametix.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;

import com.brametix.ui.theme.ThemeUtil;

/**
 * Shared colours. Every colour is cached by its RGB and must not be disposed by callers.
 * The colours are created without a device (SWT 3.115+ colours hold no OS resource), so this
 * class loads before any Display exists and may be used from any thread.
 */
public class AMColor {

	private static final Map<RGB, Color> COLORS = new HashMap<>();

	public static final Color COLOR_WHITE = getColor(255, 255, 255);
	public static final Color COLOR_GRAY = getColor(128, 128, 128);
	public static final Color COLOR_DARK_GRAY = getColor(64, 64, 64);
	public static final Color COLOR_RED = getColor(255, 0, 0);
	/** Foreground of the selected part/tab title on the dark background. */
	public static final Color PART_TITLE_FOREGROUND = getColor(220, 220, 220);

	public static Color getColor(int r, int g, int b) {
		RGB rgb = new RGB(r, g, b);
		synchronized (COLORS) {
			return COLORS.computeIfAbsent(rgb, Color::new);
		}
	}

	public static Color getDark_BackgroundColor40_42_58() {
		return getColor(40, 42, 58);
	}

	public static Color getDark_BackgroundColor64_64_64() {
		return getColor(64, 64, 64);
	}

	public static Color getDark_FontColor_192_192_255() {
		return getColor(192, 192, 255);
	}

	public static Color getDark_FontColor_193_170_108() {
		return getColor(193, 170, 108);
	}

	public static Color getDark_FontColor_98_114_164() {
		return getColor(98, 114, 164);
	}

	/** Gives the control the dark background and foreground when the dark theme is on. */
	public static void applyThemeColor(Control control) {
		if (ThemeUtil.isDarkTheme()) {
			control.setBackground(getDark_BackgroundColor40_42_58());
			control.setForeground(getDark_FontColor_192_192_255());
		}
	}
}
