/*
 * Turns the toggle state of the clicked menu or tool item into a mute event on the preview-player
 * topic: MuteEvent.ON when the item is selected, MuteEvent.OFF otherwise.
 */
package com.brametix.player.parts.handlers;

import com.brametix.player.video.events.MuteEvent;

import jakarta.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.menu.MItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

/**
 * 설명 : 미리보기 플레이어 음소거
 */
public class PreviewMuteHandler
{
	@Execute
	public void execute(@Named(IServiceConstants.ACTIVE_SHELL) Shell shell, MItem mItem, IEventBroker eventBroker)
	{
		// The item's selection is the only input, and nothing here reads the player's actual mute
		// state.
		boolean isMute = mItem.isSelected();
		if (isMute)
		{
			eventBroker.post("TOPIC_BRAMETIX/Player/PreviewPlayer", MuteEvent.ON);
		}
		else
		{
			eventBroker.post("TOPIC_BRAMETIX/Player/PreviewPlayer", MuteEvent.OFF);
		}
	}

}
