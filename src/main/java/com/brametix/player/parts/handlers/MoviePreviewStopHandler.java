/*
 * Handles the stop command by posting PlayEvent.STOP on the same preview-player topic that the
 * play, mute, volume and screenshot controls use, for the subscribing player to act on.
 */
package com.brametix.player.parts.handlers;

import com.brametix.player.video.events.PlayEvent;

import jakarta.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.menu.MItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

public class MoviePreviewStopHandler
{
	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell, MItem mItem, IEventBroker eventBroker)
	{
		eventBroker.post("TOPIC_BRAMETIX/Player/PreviewPlayer", PlayEvent.STOP);
	}

}
