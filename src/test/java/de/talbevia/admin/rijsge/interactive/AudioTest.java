/*
 * Checks the audio module's play/pause behaviour from the user's side: tapping a station row
 * starts the shared AudioPlayer on that stream, shows a pause glyph and a notification, and
 * tapping again or leaving the tab stops both. Robolectric's ShadowMediaPlayer serves the stream,
 * and the row glyphs are read from the laid-out list by title. The final steps reopen the module
 * through "More" to check that the list kept before is shown again.
 */
package de.talbevia.admin.rijsge.interactive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import de.opwoco.android.toolbox.media.audio.AudioPlayer;
import de.talbevia.admin.rijsge.AppTestBase;
import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.modules.audio.event.PlayAudioEvent;
import de.talbevia.admin.rijsge.modules.audio.model.AudioItem;

public class AudioTest extends AppTestBase {

    private static final String STATION_1 = "Station 1: Das Rathaus";

    @Test
    public void tapPlaysTheStreamTapAgainStopsAndLeavingStops() throws Exception {
        // ShadowMediaPlayer plays only data sources registered with media info. Here the stream is
        // 600000 ms long and takes 100 ms to prepare.
        String stream = RuntimeEnvironment.getApplication().getString(R.string.server_url) + "/files/station-1.wav";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(600000, 100));
        start("audio-1");
        RecyclerView list = activity.findViewById(R.id.audio_module_list_view);
        // The list's first row carries the header image.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.recycler_header_image_titan).getVisibility());
        assertEquals(activity.getString(R.string.fa_play), icon(list, STATION_1));

        // a row without a url plays nothing
        TitanApp.getInstance().getBus().post(new PlayAudioEvent(new AudioItem(new JSONObject("{\"id\":4,\"title\":\"Ohne Link\"}"))));
        settle();
        assertFalse(AudioPlayer.getInstance().isPlaying());

        tap(STATION_1);
        assertTrue(AudioPlayer.getInstance().isPlaying());
        assertEquals(stream, AudioPlayer.getInstance().getCurrentUrl());
        assertEquals(activity.getString(R.string.fa_pause), icon(list, STATION_1));
        assertEquals(activity.getString(R.string.fa_play), icon(list, "Station 2: Der Dom"));
        List<Notification> shown = notifications().getAllNotifications();
        // The notification text names the station being played.
        assertEquals("Spiele: " + STATION_1, shown.get(0).extras.getString(Notification.EXTRA_TEXT));

        // The second tap on the same row stops playback and removes the notification.
        tap(STATION_1);
        assertFalse(AudioPlayer.getInstance().isPlaying());
        assertEquals(activity.getString(R.string.fa_play), icon(list, STATION_1));
        assertTrue(notifications().getAllNotifications().isEmpty());

        tap(STATION_1);
        assertTrue(AudioPlayer.getInstance().isPlaying());
        // Switching to another tab stops playback.
        tap("Aktuelles");
        assertFalse(AudioPlayer.getInstance().isPlaying());
        assertTrue(notifications().getAllNotifications().isEmpty());

        // opened again while its content is fresh: the kept list shows
        tap("More");
        ((RecyclerView) activity.findViewById(R.id.sub_module_list_view)).scrollToPosition(20);
        settle();
        tap("Stadtführung");
        assertTrue(texts().contains(STATION_1));
    }

    private static org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The play/pause glyph of the row with the title. */
    private static String icon(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView titleView = list.getChildAt(i).findViewById(R.id.news_item_title);
            if (titleView != null && title.contentEquals(titleView.getText())) {
                return ((TextView) list.getChildAt(i).findViewById(R.id.audio_icon_play_pause)).getText().toString();
            }
        }
        throw new AssertionError("no row " + title);
    }
}
