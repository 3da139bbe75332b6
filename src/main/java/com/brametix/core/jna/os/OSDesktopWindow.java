package com.brametix.core.jna.os;

/**
 * A top-level desktop window and the command line of the process that owns it.
 */
public class OSDesktopWindow {
	private final long windowId;
	private final String command;
	
	public OSDesktopWindow(long windowId, String command) {
		this.windowId = windowId;
		this.command = command;
	}
	
	/**
	 * Native window id (HWND on Windows, X11 window id on X11).
	 */
	public long getWindowId() {
		return windowId;
	}
	
	/**
	 * Command line of the owning process, or null when it cannot be read.
	 */
	public String getCommand() {
		return command;
	}
}
