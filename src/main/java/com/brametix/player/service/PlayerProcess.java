package com.brametix.player.service;

import java.io.IOException;

public class PlayerProcess {
	private static final String STD_IN = "stdin";
	private static final String STD_ERR = "stderr";
	
	/**
	 * Returns without waiting; output and error streams go to ProcessStream threads, stdin is
	 * closed so the child reads end of input, and a failed start is thrown to the caller.
	 */
	public static void runningProcess(String[] cmd) throws IOException {
		Process process = null;
		ProcessStream processInStream = null;
		ProcessStream processErrStream = null;
		try {
			process = Runtime.getRuntime().exec(cmd);
			processInStream = new ProcessStream(STD_IN, process.getInputStream());
			processErrStream = new ProcessStream(STD_ERR, process.getErrorStream());
			
			processInStream.start();
			processErrStream.start();
			
			process.getOutputStream().close();
			
		} catch (Exception e) {
			throw e;
		}
	}
}
