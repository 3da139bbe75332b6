package com.brametix.player.service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads a child process stream to its end, line by line, and logs each line under its name,
 * so the child never blocks on a full pipe.
 */
public class ProcessStream extends Thread {
	private static final Logger logger = LoggerFactory.getLogger(ProcessStream.class);
	
	private final String name;
	private final InputStream in;
	
	public ProcessStream(String name, InputStream in) {
		super("ProcessStream-" + name);
		this.name = name;
		this.in = in;
		setDaemon(true);
	}
	
	@Override
	public void run() {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
			String line;
			while ((line = reader.readLine()) != null) {
				logger.debug("[{}] {}", name, line);
			}
		} catch (IOException e) {
			logger.warn("[{}] read error", name, e);
		}
	}
}
