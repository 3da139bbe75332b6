/*
 * Single-value enum whose one constant, INSTANCE, serves as a player-close event payload.
 */
package com.brametix.player.video.events;

public enum PlayerCloseEvent {
	INSTANCE
	;
}
