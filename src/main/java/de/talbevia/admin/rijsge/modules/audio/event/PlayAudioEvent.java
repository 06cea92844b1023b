package de.talbevia.admin.rijsge.modules.audio.event;

import de.talbevia.admin.rijsge.modules.audio.model.AudioItem;

/**
 * Carries the tapped audio item to whoever listens on the app bus; the item is passed as is.
 */
public class PlayAudioEvent {

    public AudioItem item;

    public PlayAudioEvent(AudioItem item){
        this.item = item;
    }


}
