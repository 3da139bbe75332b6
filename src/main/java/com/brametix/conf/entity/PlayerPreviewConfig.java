package com.brametix.conf.entity;

/**
 * Settings of the preview player.
 */
public class PlayerPreviewConfig {

	public int volume = 80;
	public boolean mute = true;
}
