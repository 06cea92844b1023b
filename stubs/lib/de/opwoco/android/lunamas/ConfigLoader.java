/*
 * Stand-in for the config loader of the maker's library "lunamas" (de.opwoco.android.lunamas),
 * which no registry serves. Written from the app's callers (NoConfigFragment, AppEventListener).
 */
package de.opwoco.android.lunamas;

import android.content.Context;

import de.opwoco.android.lunamas.request.BaseRequest;
import de.opwoco.android.lunamas.response.ResponseCallbacks;
import de.opwoco.android.lunamas.util.FileCache;

import java.nio.charset.Charset;

import org.json.JSONObject;

/**
 * Fetches the app config from the server, stores it in the FileCache under key "config"
 * (extension "json") and hands it to a listener on the main thread.
 */
public class ConfigLoader {

    /**
     * Path of the app config, relative to the server root.
     */
    public static final String CONFIG_PATH = "/api/v1.0/mobile/appadmin/app/Config.json";

    /**
     * Receives the result of {@link #load(Listener)}.
     */
    public interface Listener {

        /**
         * @param config the loaded config, null when it could not be loaded
         */
        void onConfigLoaded(JSONObject config);
    }

    private final Context context;
    private final LunamasConfig config;

    public ConfigLoader(Context context, LunamasConfig config) {
        this.context = context;
        this.config = config;
    }

    /**
     * Requests the config through the request queue of the config.
     * @param listener gets the config, or null on any error
     */
    public void load(final Listener listener) {
        config.getRequestQueue().add(new BaseRequest() {

            @Override
            public String getEndpointPath() {
                return CONFIG_PATH;
            }

            @Override
            public String getTag() {
                return "ConfigLoader";
            }

            @Override
            public JSONObject getParams() {
                return new JSONObject();
            }

            @Override
            public void onSuccess(ResponseCallbacks.ApiResponse response) {
                JSONObject loaded = response.getJson();
                FileCache.getInstance(config, context)
                        .write("config", "json", loaded.toString().getBytes(Charset.forName("UTF-8")));
                listener.onConfigLoaded(loaded);
            }

            @Override
            public void onError(ResponseCallbacks.ApiErrorResponse response) {
                listener.onConfigLoaded(null);
            }

            @Override
            public void onFailure(ResponseCallbacks.ApiFailureResponse response) {
                listener.onConfigLoaded(null);
            }
        });
    }
}
