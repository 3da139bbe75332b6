/*
 * Changes the owning player's bitmap subtitle (subpicture) track when the menu item is activated.
 * The track number comes from the Integer stored on that item under the key "id".
 */
package com.brametix.player.video.composite;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MenuItem;

/**
 * 비트멥 자막 트랙을 변경한다.
 *
 */
class SubpictureTrackListener implements Listener {
	final PlayerViewComp owner;
    private final MenuItem menuItem;
    
    SubpictureTrackListener(PlayerViewComp owner, MenuItem menuItem) {
    	this.owner = owner;
        this.menuItem = menuItem;
    }

    
    @Override
    public void handleEvent(Event event) {
    	owner.mediaPlayer.subpictures().setTrack((Integer)menuItem.getData("id"));
    }
    
}
