/*
 * Stand-in for the preferences store of the maker's library "lunamas" (de.opwoco.android.lunamas),
 * which no registry serves. Written from the app's callers (LunamasConfig.getPreferences()).
 */
package de.opwoco.android.lunamas;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String key-value preferences, kept in the SharedPreferences file "lunamas".
 */
public class Preferences {

    private final SharedPreferences sharedPreferences;

    public Preferences(Context context) {
        this.sharedPreferences = context.getSharedPreferences("lunamas", Context.MODE_PRIVATE);
    }

    /**
     * Stores a value, replacing an earlier one under the same key.
     */
    public void put(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * @return the value stored under the key, or defaultValue when there is none
     */
    public String get(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }
}
