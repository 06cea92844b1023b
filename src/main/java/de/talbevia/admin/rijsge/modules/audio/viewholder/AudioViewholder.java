/*
 * Row holder for an audio list. Binding shows the item's title, with a pause glyph while the item
 * reports playing and a play glyph otherwise. A tap only publishes the item on the app bus.
 */
package de.talbevia.admin.rijsge.modules.audio.viewholder;

import android.view.View;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.modules.audio.model.AudioItem;
import de.talbevia.admin.rijsge.modules.audio.event.PlayAudioEvent;
import de.talbevia.admin.rijsge.uielements.ApptitanIconView;
import de.talbevia.admin.rijsge.uielements.ApptitanTextView;
import de.talbevia.admin.rijsge.uielements.titanList.TitanListItemHolder;

public class AudioViewholder extends TitanListItemHolder {

    ApptitanTextView titleView;
    ApptitanIconView playPauseIcon;

    public AudioViewholder(View view){
        super(view);

        titleView = (ApptitanTextView)view.findViewById(R.id.news_item_title);
        playPauseIcon = (ApptitanIconView)view.findViewById(R.id.audio_icon_play_pause);
    }

    @Override
    public void bind(Object item){
        // The base bind runs first, and onItemClick later reads the inherited item field rather
        // than this local cast.
        super.bind(item);
        TitanApp app = TitanApp.getInstance();

        AudioItem audioItem = (AudioItem)item;

        titleView.setString(audioItem.getTitle());
        // The icon is a text glyph from string resources, so the play state is switched by
        // swapping its text. Both branches set it, so a reused row never keeps the previous glyph.
        if(audioItem.isPlaying()) playPauseIcon.setText(app.getString(R.string.fa_pause));
        else playPauseIcon.setText(app.getString(R.string.fa_play));
    }

    @Override
    public void onItemClick() {

        TitanApp app = TitanApp.getInstance();
        AudioItem audioItem = (AudioItem)item;

        // Playback is not started here; the click is only published as a PlayAudioEvent on the
        // bus.
        app.getBus().post(new PlayAudioEvent(audioItem));

    }

}
