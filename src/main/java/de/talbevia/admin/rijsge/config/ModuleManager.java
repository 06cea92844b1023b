package de.talbevia.admin.rijsge.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the push tags the device is registered for (in the shared preferences)
 */
public class ModuleManager {

    private static final String PREFERENCES_NAME = "module_manager";
    private static final String KEY_PUSH_TAGS = "push_tags";

    private SharedPreferences preferences;

    /**
     * Constructor
     * @param context The context
     */
    public ModuleManager(Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the push tags of the device
     */
    public Set<String> getPushTags() {
        // Copied because the set from getStringSet must not be changed in place, and the callers
        // below change it.
        return new HashSet<>(this.preferences.getStringSet(KEY_PUSH_TAGS, new HashSet<String>()));
    }

    /**
     * @param tag The tag to register
     */
    public void addPushTag(String tag) {
        // Adding a tag that is already there leaves the set unchanged.
        Set<String> tags = getPushTags();
        tags.add(tag);
        // apply() writes in the background. The stored set is always a fresh copy.
        this.preferences.edit().putStringSet(KEY_PUSH_TAGS, tags).apply();
    }

    /**
     * @param tag The tag to unregister
     */
    public void removePushTag(String tag) {
        Set<String> tags = getPushTags();
        tags.remove(tag);
        this.preferences.edit().putStringSet(KEY_PUSH_TAGS, tags).apply();
    }
}
