/*
 * Contract for a view that embeds a vlcj media player made by an SWT player factory. It exposes
 * frame snapshots, time and position seeking, and relayout.
 */
package com.brametix.player.video.composite;

import uk.co.caprica.vlcj.factory.swt.SwtMediaPlayerFactory;
import uk.co.caprica.vlcj.player.embedded.EmbeddedMediaPlayer;

public interface IPlayerView {
	SwtMediaPlayerFactory getPlayerFactory();
	EmbeddedMediaPlayer getMediaPlayer();
	
	
	byte[] getSnapshot(int width, int height);
	/* video time*/
	long getTime();
	void setTime(long time);
	
	float getPosition();
	void setPosition(float position);
	
	void layoutPlayer();
}
