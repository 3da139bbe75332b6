/*
 * Sets the owning player's subpicture track to the Integer stored under the menu item's "id" key
 * when the item is activated. This is the same call SubpictureTrackListener makes.
 */
package com.brametix.player.video.composite;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MenuItem;

/**
 * 자막 트랙을 변경한다.
 *
 */
class SubtitleTrackListener implements Listener {
	final PlayerViewComp owner;
    private final MenuItem menuItem;
    
    SubtitleTrackListener(PlayerViewComp owner, MenuItem menuItem) {
    	this.owner = owner;
        this.menuItem = menuItem;
    }

    
    @Override
    public void handleEvent(Event event) {
    	owner.mediaPlayer.subpictures().setTrack((Integer)menuItem.getData("id"));
    }
    
}
