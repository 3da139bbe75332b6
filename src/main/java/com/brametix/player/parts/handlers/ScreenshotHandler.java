/*
 * Requests a screenshot by posting the shared SnapshotEvent.INSTANCE on the preview-player topic,
 * where the subscribing player takes the snapshot.
 */
package com.brametix.player.parts.handlers;

import com.brametix.player.video.events.SnapshotEvent;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.swt.widgets.Shell;

public class ScreenshotHandler
{
	@Execute
	public void execute(Shell shell, IEventBroker eventBroker)
	{
		eventBroker.post("TOPIC_BRAMETIX/Player/PreviewPlayer", SnapshotEvent.INSTANCE);
	}

}
