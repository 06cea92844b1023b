/*
 * Stand-in for the audio notification options of the maker's library "toolbox"
 * (de.opwoco.android.toolbox.media.audio.NotificationOptions), which no registry serves. Written
 * from its caller AudioFragment.
 */
package de.opwoco.android.toolbox.media.audio;

import android.app.Activity;

/**
 * What the AudioPlayer's notification shows. One shared instance; the setters return it.
 */
public class NotificationOptions {

    private static NotificationOptions instance;

    private Activity activity;
    private int smallIcon;
    private String title;
    private String text;
    private boolean hideControls;

    public static synchronized NotificationOptions getInstance() {
        if (instance == null) {
            instance = new NotificationOptions();
        }
        return instance;
    }

    /**
     * @param activity opened when the notification is tapped
     */
    public NotificationOptions setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public NotificationOptions setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public NotificationOptions setTitle(String title) {
        this.title = title;
        return this;
    }

    public NotificationOptions setText(String text) {
        this.text = text;
        return this;
    }

    /**
     * @param hideControls true: the notification has no stop button
     */
    public NotificationOptions setHideControls(boolean hideControls) {
        this.hideControls = hideControls;
        return this;
    }

    Activity getActivity() {
        return activity;
    }

    int getSmallIcon() {
        return smallIcon;
    }

    String getTitle() {
        return title;
    }

    String getText() {
        return text;
    }

    boolean isHideControls() {
        return hideControls;
    }
}
