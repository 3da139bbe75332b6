package com.brametix.player.video.events;

/**
 * Volume level (0..200) sent by the preview volume slider.
 */
public class VolumeEvent {
	private final int volume;
	
	public VolumeEvent(int volume) {
		this.volume = volume;
	}
	
	public int getVolume() {
		return volume;
	}
}
