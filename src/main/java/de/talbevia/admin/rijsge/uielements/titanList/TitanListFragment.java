package de.talbevia.admin.rijsge.uielements.titanList;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.config.JsonFileReader;
import de.talbevia.admin.rijsge.services.JsonLoadTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the list modules: keeps the module's title and JSON, loads the module content (the
 * cached copy first, then from the module's "parameter" url) and hands it to the
 * {@link ListDataListener}. While resumed, the fragment is registered on the app's event bus, so
 * events posted there reach its subscriber methods.
 */
public abstract class TitanListFragment extends Fragment {

    /**
     * Receives the content of the module.
     */
    public interface ListDataListener {

        /**
         * @param items The module content, null if loading failed
         */
        void onItemsLoaded(JSONArray items);

        /**
         * @param object The module content if it is an object, null if loading failed
         */
        void onObjectLoaded(JSONObject object);

        /** The list asks for a new attempt. */
        void onRetry();

        /** The list has nothing to show. */
        void onEmptyState();

        /** The list footer became visible. */
        void onFooterShown();

        /** The list was cleared. */
        void onListCleared();

        /** The list was reset. */
        void onListReset();
    }

    /** Receives the loaded content; set by the subclass in onCreate. */
    protected ListDataListener listDataListener;

    /** The app, set in onCreate. */
    protected TitanApp app;

    /** True while content is being loaded. */
    protected boolean isLoading;

    /** The module title. */
    protected String title;

    /** The module uuid, the cache key of its content. */
    protected String uuid;

    /** The url of the module content. */
    protected String parameter;

    /** The module JSON. */
    protected JSONObject moduleJson;

    /**
     * Stores title and module JSON as the fragment's arguments.
     * @param title The module title
     * @param moduleJson The module JSON
     */
    public void initModule(String title, JSONObject moduleJson) {
        Bundle args = new Bundle();
        args.putString("fragTitle", title);
        // The JSON is stored as a string because a Bundle holds no JSONObject. The arguments
        // survive recreation of the fragment.
        args.putString("itemJsonObject", moduleJson.toString());
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = TitanApp.getInstance();

        if (getArguments() != null) {
            title = getArguments().getString("fragTitle");
            try {
                // On unreadable JSON, moduleJson, uuid and parameter stay null.
                moduleJson = new JSONObject(getArguments().getString("itemJsonObject"));
                // optString gives "" for a missing key, not null.
                uuid = moduleJson.optString("uuid");
                parameter = moduleJson.optString("parameter");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
        // The fragment is registered only while resumed, so a paused fragment gets no bus events.
        // This must stay paired with unregister in onPause.
        app.getBus().register(this);
    }

    @Override
    public void onPause() {
        app.getBus().unregister(this);
        super.onPause();
    }

    /**
     * Hands the cached content, if any, to the listener at once, then loads it anew.
     */
    protected void loadInitialData() {
        JSONArray cached = new JsonFileReader().readArray(uuid);
        if (cached != null) {
            // The cached copy shows at once. The listener can then get onItemsLoaded a second time
            // from loadData.
            listDataListener.onItemsLoaded(cached);
        }
        loadData(false);
    }

    /**
     * Loads the module content from its url into the cache and hands it to the listener.
     * @param force true to load even if the cached copy is recent
     */
    protected void loadData(boolean force) {
        // Only the two callbacks below clear this flag.
        isLoading = true;
        // The uuid names where the result is cached, and the url comes at execute time.
        JsonLoadTask loadTask = new JsonLoadTask(app, uuid, force);
        loadTask.listener = new JsonLoadTask.ContentLoadListener() {
            @Override
            public void onContentLoaded(JSONArray items) {
                isLoading = false;
                // Per ListDataListener, the items are null if loading failed.
                listDataListener.onItemsLoaded(items);
            }

            @Override
            public void onContentLoaded(JSONObject object) {
                isLoading = false;
                listDataListener.onObjectLoaded(object);
            }
        };
        loadTask.execute(parameter);
    }
}
