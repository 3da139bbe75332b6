/*
 * Runs a listener once per second on a single background thread. The first tick comes at once, and
 * each later tick waits a full second after the previous one ends; start and stop can be repeated.
 */
package com.brametix.player.video.helper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class TickService {
	private ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
	private AtomicBoolean isTicking = new AtomicBoolean(false);

	public void start(TickListener listener) {
		// getAndSet makes start do nothing while already ticking, so only one listener is
		// scheduled at a time.
		if (!isTicking.getAndSet(true)) {
			// A stopped service gets a new executor, since a shut-down one takes no tasks.
			if (executorService.isShutdown()) {
				executorService = Executors.newSingleThreadScheduledExecutor();
			}
			executorService.scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					listener.onTick();
				}
			}, 0, 1000, TimeUnit.MILLISECONDS);
		}
	}

	public void stop() {
		if (isTicking.getAndSet(false)) {
			executorService.shutdown();
		}
	}
}
