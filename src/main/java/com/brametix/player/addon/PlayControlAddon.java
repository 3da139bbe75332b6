/*
 * Receives the player-run UI event and starts playback through the shared PlayerService. A String
 * payload is taken as a movie file path, looked up in the movie-file database and played as that
 * entity. A TimelineEntity payload is played directly. Any other payload is ignored.
 */
package com.brametix.player.addon;

import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.player.service.PlayerService;
import com.brametix.ui.AMDialog;

import jakarta.inject.Inject;

import java.io.IOException;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;

public class PlayControlAddon {

	
	@Inject
	@Optional
	public void playEvent(
			@UIEventTopic("TOPIC_BRAMETIX/PLAYER_RUN") Object obj,
			IEclipseContext context) {
		if(obj instanceof String) {
			String filePath = (String)obj;
			MovieFileEntity entity = AMDB.getMovieFileDB()
					.getMovieFile(filePath);
			PlayerService.getInstance()
					.play(context, entity);
		} else if(obj instanceof TimelineEntity) {
			// An IOException from timeline playback is shown to the user.
			try {
				PlayerService.getInstance().play(context, null, (TimelineEntity) obj);
			} catch (IOException e) {
				e.printStackTrace();
				AMDialog.error("타임라인 재생 오류", e.getMessage());
			}
		}
		
	}
	
	
	
}
