/*
 * Callback that TickService invokes once per tick on its scheduler thread.
 */
package com.brametix.player.video.helper;

public interface TickListener {
	void onTick();
}
