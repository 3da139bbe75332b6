package com.brametix.util.benchmark;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Measures the time between start() and stop() and logs it. */
public class BenchmarkTimer {

	private static final Logger logger = LoggerFactory.getLogger(BenchmarkTimer.class);

	private long startNanos;

	public void start() {
		startNanos = System.nanoTime();
	}

	public void stop() {
		logger.info("elapsed {} ms", (System.nanoTime() - startNanos) / 1_000_000);
	}
}
