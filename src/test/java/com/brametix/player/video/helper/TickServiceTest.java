/*
 * Checks that TickService can be stopped and started again, using a Semaphore that gains one
 * permit per tick.
 */
package com.brametix.player.video.helper;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class TickServiceTest {

	/** A service started again after a stop ticks again. */
	@Test
	void ticksAgainWhenStartedAfterStop() throws Exception {
		TickService ticks = new TickService();
		Semaphore ticked = new Semaphore(0);
		ticks.start(ticked::release);
		assertTrue(ticked.tryAcquire(2, TimeUnit.SECONDS));
		ticks.stop();

		ticks.start(ticked::release);
		// Drops every permit gathered so far, so only a tick that comes after this point passes
		// the next assertion.
		ticked.drainPermits();
		assertTrue(ticked.tryAcquire(3, TimeUnit.SECONDS), "it ticks after the second start");
		ticks.stop();
	}
}
