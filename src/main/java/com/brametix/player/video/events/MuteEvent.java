package com.brametix.player.video.events;

/**
 * Two states, one for each direction of the mute switch.
 */
public enum MuteEvent {
	ON, // 무음모드 켜짐
	OFF, // 무음모드 끔
	;
}
