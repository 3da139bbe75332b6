/*
 * Declares what callers use from the player window: its shell, top bar and video view, two ways to
 * start playback, opening, closing and the configured media type.
 */
package com.brametix.player.video;

import com.brametix.entity.AMEntity;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.model.type.MediaType;
import com.brametix.player.video.composite.IPlayerView;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public interface IAMRCPPlayer {

	Shell getShell();

	Composite getTopComp();

	IPlayerView getPlayer();

	public void play(List<? extends AMEntity> _playList, AMEntity _playEntity);

	public void play(TimelineEntity timelineEntity);

	public void open();

	public MediaType getMediaType();

	public void close();
}
