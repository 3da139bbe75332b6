package com.brametix.conf.entity;

import org.eclipse.swt.graphics.Point;

/**
 * Settings of the timeline tab.
 */
public class TimelineConfig {

	/** Size of the timeline images in the gallery. */
	public Point playerImageSize = new Point(170, 170);
	/** Create the timeline of a video automatically when it is played. */
	public boolean autoCreate = false;
	/** Interval of generated timeline marks, in seconds. */
	public int genSec = 10;
}
