package com.brametix.core.jna;

import com.brametix.core.jna.os.OSDesktopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import oshi.SystemInfo;
import oshi.software.os.OSProcess;
import oshi.software.os.OperatingSystem;

/**
 * Lists the desktop's top-level windows (through OSHI: Windows and X11).
 */
public class EnumWindows {
	private static final Logger logger = LoggerFactory.getLogger(EnumWindows.class);
	
	/**
	 * @param visibleOnly only windows that are shown
	 * @return the windows with their owning process's command line; empty when they cannot be listed
	 */
	public static List<OSDesktopWindow> queryDesktopWindows(boolean visibleOnly) {
		final List<OSDesktopWindow> windows = new ArrayList<>();
		try {
			final OperatingSystem os = new SystemInfo().getOperatingSystem();
			// command line per process id, read once per call
			final Map<Long, String> commands = new HashMap<>();
			
			for (oshi.software.os.OSDesktopWindow win : os.getDesktopWindows(visibleOnly)) {
				final long pid = win.getOwningProcessId();
				String command = commands.get(pid);
				if (command == null && !commands.containsKey(pid)) {
					final OSProcess process = pid > 0 ? os.getProcess((int) pid) : null;
					command = process != null ? process.getCommandLine() : null;
					commands.put(pid, command);
				}
				windows.add(new OSDesktopWindow(win.getWindowId(), command));
			}
		} catch (RuntimeException | LinkageError e) {
			logger.warn("desktop windows query error", e);
		}
		return windows;
	}
}
