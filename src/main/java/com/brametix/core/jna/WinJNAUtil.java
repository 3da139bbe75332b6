package com.brametix.core.jna;

import com.brametix.core.util.ProgramInfo;

/**
 * Windows helpers through JNA.
 */
public class WinJNAUtil {
	
	/**
	 * Command of the program Windows opens files of this extension with (from the registry).
	 * @param ext extension without dot, e.g. "mp4"
	 * @return the command, or null when none is registered or not on Windows
	 */
	public static String getExtProgramPath(String ext) {
		final ProgramInfo program = ProgramInfo.getProgram(ext);
		if (program == null) {
			return null;
		}
		return program.getCommand();
	}
}
