/*
 * Switches the owning player's audio track when the menu item is activated. The track id comes
 * from the Integer stored on that item under the key "id".
 */
package com.brametix.player.video.composite;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MenuItem;

/**
 * 오디오 트랙을 변경한다.
 *
 */
class AudioTrackListener implements Listener {
	final PlayerViewComp owner;
    private final MenuItem menuItem;
    
    AudioTrackListener(PlayerViewComp owner, MenuItem menuItem) {
    	this.owner = owner;
        this.menuItem = menuItem;
    }

    
    @Override
    public void handleEvent(Event event) {
        owner.mediaPlayer.audio().setTrack((Integer)menuItem.getData("id"));
    }
    
}
