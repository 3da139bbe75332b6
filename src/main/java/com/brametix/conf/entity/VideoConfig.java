package com.brametix.conf.entity;

import com.brametix.model.type.PlayerType;

/**
 * Which player plays videos, and where the program's helpers come from.
 */
public class VideoConfig {

	public PlayerType playerType = PlayerType.BRAMETIX;
	/** Path of the external player program. */
	public String playerExternalPath = "";
	/** Address of the VLC module zip archive; empty = none. */
	public String vlcModuleUrl = "";
	/** Port of the local web server; 0 = a free one. */
	public int webPort = 0;
}
