package com.brametix.core.util;

import com.sun.jna.Platform;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The program Windows opens files of an extension with, read from the registry
 * (HKCR\.ext -> progid -> HKCR\progid\shell\open\command).
 */
public class ProgramInfo {
	private static final Logger logger = LoggerFactory.getLogger(ProgramInfo.class);
	
	private final String command;
	
	private ProgramInfo(String command) {
		this.command = command;
	}
	
	/**
	 * Open command, e.g. "C:\Tools\player.exe" "%1".
	 */
	public String getCommand() {
		return command;
	}
	
	/**
	 * @param ext extension without dot, e.g. "mp4"
	 * @return the registered program, or null when none is registered or not on Windows
	 */
	public static ProgramInfo getProgram(String ext) {
		if (!Platform.isWindows() || ext == null || ext.isEmpty()) {
			return null;
		}
		
		try {
			final String progId = readDefault("." + ext);
			if (progId == null || progId.isEmpty()) {
				return null;
			}
			
			final String command = readDefault(progId + "\\shell\\open\\command");
			if (command == null || command.isEmpty()) {
				return null;
			}
			return new ProgramInfo(command);
			
		} catch (RuntimeException e) {
			logger.warn("registry read error : " + ext, e);
			return null;
		}
	}
	
	private static String readDefault(String key) {
		if (!Advapi32Util.registryKeyExists(WinReg.HKEY_CLASSES_ROOT, key)
				|| !Advapi32Util.registryValueExists(WinReg.HKEY_CLASSES_ROOT, key, "")) {
			return null;
		}
		return Advapi32Util.registryGetStringValue(WinReg.HKEY_CLASSES_ROOT, key, "");
	}
}
