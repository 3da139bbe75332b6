package com.brametix.conf.entity;

/**
 * Settings of the main player window.
 */
public class PlayerConfig {

	public int volume = 100;
	public boolean mute = false;
	/** Seek step of the arrow keys and the mouse wheel, in seconds. */
	public int leftRightSec = 5;
	/** Seek step of Ctrl + arrow keys, in seconds. */
	public int ctrlLeftRightSec = 30;
	public boolean autoHidePlayerBar = true;
	public boolean sideBar = true;
	public boolean fullScreen = false;
	public boolean onTop = false;
	public int playerWidth = 0;
	public int playerHeight = 0;
	public boolean darkTheme = true;
}
