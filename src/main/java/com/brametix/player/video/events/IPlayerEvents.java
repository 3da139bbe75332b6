package com.brametix.player.video.events;

/**
 * Player event topic names, all under TOPIC_BRAMETIX/Player/; interface fields are implicitly public
 * static final.
 */
public interface IPlayerEvents {

    final static String PLAY_ITEM_CHANGED = "TOPIC_BRAMETIX/Player/PLAY_ITEM_CHANGED";
    final static String THUMB_ENTITY_CHANGED = "TOPIC_BRAMETIX/Player/THUMB_ENTITY_CHANGED";
    final static String DeleteCurrentItem = "TOPIC_BRAMETIX/Player/DeleteCurrentItem";
    final static String PreviewPlayer = "TOPIC_BRAMETIX/Player/PreviewPlayer";
    final static String MainviewPlayer = "TOPIC_BRAMETIX/Player/MainviewPlayer";
    final static String PlayerConfChange = "TOPIC_BRAMETIX/Player/PlayerConfChange";
}
