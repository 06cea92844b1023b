/*
 * Stand-in for the configuration object of the maker's library "lunamas" (de.opwoco.android.lunamas),
 * which no registry serves. Written from the app's callers of TitanApp.getDefaultConfig().
 */
package de.opwoco.android.lunamas;

import android.content.Context;

import de.opwoco.android.lunamas.request.ApiRequestQueue;

import java.util.UUID;

/**
 * Holds the server address and hands out the services that work against it: the request queue,
 * the config loader and the preferences.
 */
public class LunamasConfig {

    private static final String PREF_DEVICE_ID_SEED = "device_id_seed";

    private final Context context;
    private final String baseUrl;

    private ApiRequestQueue requestQueue;
    private ConfigLoader configLoader;
    private Preferences preferences;

    /**
     * @param context any context of the app; its application context is kept
     * @param baseUrl the server root without trailing slash, e.g. "http://127.0.0.1:8089"
     */
    public LunamasConfig(Context context, String baseUrl) {
        this.context = context.getApplicationContext();
        this.baseUrl = baseUrl;
    }

    /**
     * @return the server root; request paths and relative urls are appended to it
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * @return the queue that sends the api requests to this server
     */
    public synchronized ApiRequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = new ApiRequestQueue(this);
        }
        return requestQueue;
    }

    /**
     * @return the loader of the app config
     */
    public synchronized ConfigLoader getConfigLoader() {
        if (configLoader == null) {
            configLoader = new ConfigLoader(context, this);
        }
        return configLoader;
    }

    /**
     * @return the key-value preferences of the library
     */
    public synchronized Preferences getPreferences() {
        if (preferences == null) {
            preferences = new Preferences(context);
        }
        return preferences;
    }

    /**
     * The seed is made once per installation and kept in the preferences.
     * @return the seed the device id is derived from
     */
    public synchronized String getDeviceIdSeed() {
        String seed = getPreferences().get(PREF_DEVICE_ID_SEED, null);
        if (seed == null) {
            seed = UUID.randomUUID().toString();
            getPreferences().put(PREF_DEVICE_ID_SEED, seed);
        }
        return seed;
    }
}
