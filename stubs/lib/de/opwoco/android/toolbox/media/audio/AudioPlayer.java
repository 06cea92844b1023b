/*
 * Stand-in for the audio player of the maker's library "toolbox"
 * (de.opwoco.android.toolbox.media.audio.AudioPlayer), which no registry serves. Written from its
 * caller AudioFragment; playback is done by Android's MediaPlayer.
 */
package de.opwoco.android.toolbox.media.audio;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.IOException;

/**
 * Plays one audio stream at a time and shows a notification while it plays. One shared instance;
 * the setters return it. All callbacks run on the main thread.
 */
public class AudioPlayer {

    /**
     * Hears the state of the player.
     */
    public interface Listener {

        /**
         * A stream starts loading.
         */
        void onLoadStarted();

        /**
         * The stream is loaded and plays.
         */
        void onLoadFinished();

        /**
         * Loading was stopped or failed; onListCleared follows.
         */
        void onLoadCancelled();

        /**
         * Playback was stopped or failed: nothing plays any more.
         */
        void onListCleared();

        /**
         * The stream played to its end: nothing plays any more.
         */
        void onListReset();
    }

    private static final String TAG = "AudioPlayer";
    private static final String CHANNEL_ID = "audio_player";
    private static final int NOTIFICATION_ID = 1001;

    private static AudioPlayer instance;

    private Listener listener;
    private Context context;
    private NotificationOptions notificationOptions;

    private MediaPlayer player;
    private boolean preparing;
    private String url;
    private String currentUrl;
    private BroadcastReceiver stopReceiver;

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    public AudioPlayer setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public AudioPlayer setContext(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    public AudioPlayer setNotificationOptions(NotificationOptions notificationOptions) {
        this.notificationOptions = notificationOptions;
        return this;
    }

    /**
     * @param url the stream that play() starts
     */
    public AudioPlayer setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * @return the url of the last stream started with play()
     */
    public String getCurrentUrl() {
        return currentUrl;
    }

    /**
     * @return true while a stream plays (not while it loads)
     */
    public boolean isPlaying() {
        return player != null && !preparing && player.isPlaying();
    }

    /**
     * Stops what plays now and loads the url set with setUrl(); it plays as soon as it is loaded.
     */
    public void play() {
        release();
        currentUrl = url;

        final MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build());
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                preparing = false;
                mp.start();
                showNotification();
                listener.onLoadFinished();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                release();
                listener.onListReset();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "cannot play " + currentUrl + " (" + what + ", " + extra + ")");
                release();
                listener.onLoadCancelled();
                listener.onListCleared();
                return true;
            }
        });

        player = mediaPlayer;
        preparing = true;
        listener.onLoadStarted();
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot load " + url, e);
            release();
            listener.onLoadCancelled();
            listener.onListCleared();
        }
    }

    /**
     * Stops playback (or loading) and removes the notification.
     */
    public void stop() {
        if (player == null) {
            return;
        }
        boolean wasPreparing = preparing;
        release();
        if (wasPreparing) {
            listener.onLoadCancelled();
        }
        listener.onListCleared();
    }

    /**
     * Takes new options; the notification shows them at once if a stream plays or loads.
     */
    public void updateNotification(NotificationOptions notificationOptions) {
        this.notificationOptions = notificationOptions;
        if (player != null && !preparing) {
            showNotification();
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        preparing = false;
        if (context != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        }
    }

    private void showNotification() {
        if (context == null || notificationOptions == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Audio", NotificationManager.IMPORTANCE_LOW));
        }
        int immutable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(notificationOptions.getSmallIcon())
                .setContentTitle(notificationOptions.getTitle())
                .setContentText(notificationOptions.getText())
                .setOngoing(true);

        if (notificationOptions.getActivity() != null) {
            Intent open = new Intent(context, notificationOptions.getActivity().getClass())
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            builder.setContentIntent(PendingIntent.getActivity(context, 0, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | immutable));
        }

        if (!notificationOptions.isHideControls()) {
            String action = context.getPackageName() + ".AUDIO_PLAYER_STOP";
            registerStopReceiver(action);
            Intent stopIntent = new Intent(action).setPackage(context.getPackageName());
            builder.addAction(android.R.drawable.ic_media_pause, "Stop",
                    PendingIntent.getBroadcast(context, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT | immutable));
        }

        manager.notify(NOTIFICATION_ID, builder.build());
    }

    private void registerStopReceiver(String action) {
        if (stopReceiver != null) {
            return;
        }
        stopReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                stop();
            }
        };
        IntentFilter filter = new IntentFilter(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(stopReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(stopReceiver, filter);
        }
    }
}
