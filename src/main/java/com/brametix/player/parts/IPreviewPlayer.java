/*
 * Lets callers read and seek the preview position and reach the underlying vlcj embedded player.
 */
package com.brametix.player.parts;

import uk.co.caprica.vlcj.player.embedded.EmbeddedMediaPlayer;

public interface IPreviewPlayer {
	public void setPosition(float position);
	public double getPosition();
	public EmbeddedMediaPlayer getMediaPlayer();
}
