/*
 * Shows a page described by JSON. The page is either passed in the arguments or loaded from a URL,
 * using a cached copy when one exists. onCreate parses the arguments, and onCreateView then
 * creates the view factory, binds the two containers and calls loadContent. Once pageJson is set,
 * LoadItemsTask turns its "items" into views, putting list views into listContainer and all others
 * into scrollContainer, and runs its "actions", which send HTTP requests or change push tags.
 * Clicks on generated views call openDetail, which pushes a new instance of this fragment for
 * either an ajax URL or an inline page.
 */
package de.talbevia.admin.rijsge.modules.remote.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.config.JsonFileReader;
import de.talbevia.admin.rijsge.transition.RequestType;
import de.talbevia.admin.rijsge.transition.ItemType;
import de.talbevia.admin.rijsge.transition.TransitionMode;
import de.talbevia.admin.rijsge.modules.remote.factory.RemoteViewFactory;
import de.talbevia.admin.rijsge.services.JsonLoadTask;
import de.talbevia.admin.rijsge.services.LoadingIndicator;
import de.talbevia.admin.rijsge.uielements.ApptitanListView;
import de.talbevia.admin.rijsge.uielements.ApptitanTextView;
import de.talbevia.admin.rijsge.uielements.titanList.TitanImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteUiFragment extends Fragment implements JsonLoadTask.ContentLoadListener {

    private TitanApp app;
    private JsonLoadTask loadTask;
    /**
     * Set once a remote load starts. Because the instance is retained, loadContent can run again
     * in a later onCreateView without starting a second load.
     */
    private boolean loadStarted;
    private RemoteViewFactory viewFactory;
    /**
     * sourceType 0 loads remotely; any other value renders itemJson directly. createdFrom 0 takes
     * cache key and URL from itemJson's "uuid" and "parameter"; 1 marks a page opened through
     * openDetail.
     */
    private int sourceType, createdFrom;
    private String title, cacheKey, url;

    private JSONObject itemJson, pageJson;
    private LinearLayout listContainer, scrollContainer, rootLayout;

    public static RemoteUiFragment newInstance(String fragTitle, JSONObject directJson, String url, int sourceType, int createdFrom) {
        RemoteUiFragment frag = new RemoteUiFragment();
        Bundle args = new Bundle();
        args.putString("fragTitle", fragTitle);
        // A missing JSON is stored as the text "null". In onCreate, new JSONObject("null") throws,
        // so itemJson and pageJson stay null for ajax details that carry only a URL.
        args.putString("itemJsonObject", (directJson != null) ? directJson.toString() : "null");
        args.putString("url", url);
        args.putInt("sourceType", sourceType);
        args.putInt("createdFrom", createdFrom);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            sourceType = getArguments().getInt("sourceType");
            createdFrom = getArguments().getInt("createdFrom");

            title = getArguments().getString("fragTitle");
            url = getArguments().getString("url");

            String jsonObjectData = getArguments().getString("itemJsonObject");
            try {
                itemJson = new JSONObject(jsonObjectData);
                // pageJson starts as the passed JSON, so a static page can render without any
                // load.
                pageJson = itemJson;
            } catch (JSONException e) {
            }
        }

        // The retained instance keeps url, cacheKey, pageJson and loadStarted across activity
        // recreation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_module_remote, container, false);

        this.app = TitanApp.getInstance();
        // The factory must exist before loadContent, because rendering calls it through
        // buildViews.
        viewFactory = new RemoteViewFactory(this);
        bindViews();
        loadContent();
        return rootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (loadTask != null) {
            // Cancelling stops a pending load from delivering into a fragment that is no longer
            // visible.
            loadTask.cancel(true);
        }
    }

    private void bindViews() {
        this.scrollContainer = (LinearLayout) rootLayout.findViewById(R.id.remote_module_linearlayout_scrollable);
        this.listContainer = (LinearLayout) rootLayout.findViewById(R.id.remote_module_linearlayout_forlist);
    }

    private void loadContent() {
        JsonFileReader reader = new JsonFileReader();

        if (sourceType == 0) {
            if (createdFrom == 0) {
                // A configured page uses its uuid as cache key and its "parameter" as the URL to
                // load.
                cacheKey = itemJson.optString("uuid", null);
                url = itemJson.optString("parameter", null);
            } else {
                // Detail pages key the cache by the URL's hash as decimal text, so a hash of -123
                // gives the key "-123".
                cacheKey = "" + url.hashCode();
            }

            JSONObject cachedJsonContent = reader.readObject(cacheKey);
            if (cachedJsonContent != null) {
                // A cache hit renders at once, and no network load is started.
                pageJson = cachedJsonContent;
                new LoadItemsTask().execute("");
            } else {
                if (!loadStarted) {
                    if ((sourceType == 1) && (createdFrom == 1)) {
                        // Load locale, nothing to do here now ...
                    } else {
                        // Load from remote
                        boolean force = false;
                        // force false is passed to JsonLoadTask together with the cache key; the
                        // result arrives in onContentLoaded.
                        startLoad(force);
                        loadStarted = true;

                    }
                    // The indicator is shown only on this first attempt; onContentLoaded or
                    // LoadItemsTask hides it.
                    LoadingIndicator.show(getActivity());
                } else {
                    if ((sourceType == 1) && (createdFrom == 1)) {
                        // Load locale, nothing to do here now ...
                    } else {
                        // Schon ein Ladevorgang gestartet.
                        Log.d("RemoteUiFragment", "URL: "+url);
                    }

                }

            }
        } else {
            // Load static item
            new LoadItemsTask().execute("");
        }
    }

    /*
        Method to render the elements out of the json array.
     */
    ArrayList<View> buildViews(JSONArray items) {
        // Builds one view per item whose "type" maps to an ItemType, keeping input order. Items
        // with a missing or unknown type are skipped, and a non-object entry throws here and is
        // logged without stopping the loop.
        ArrayList<View> generatedViews = new ArrayList<>();

        // Get the number of views to build
        int length = items.length();

        /*
            Ask every single item for the type and set the proper view.
         */
        for (int i = 0; i < length; i++) {
            try {

                JSONObject obj = items.getJSONObject(i);

                // Init the type Enum
                ItemType type = ItemType.fromString(obj.optString("type", null));
                if (type != null) {
                    switch (type) {
                        case IMAGE:
                            generatedViews.add(viewFactory.createImage(obj));
                            break;
                        case LABEL:
                            generatedViews.add(viewFactory.createTextView(obj));
                            break;
                        case BUTTON:
                            // BUTTON items become raised buttons, while SEPARATOR items use the
                            // factory's plain styled button.
                            generatedViews.add(viewFactory.createRaisedButton(obj));
                            break;
                        case LIST:
                            generatedViews.add(viewFactory.createList(obj));
                            break;
                        case SEPARATOR:
                            generatedViews.add(viewFactory.createButton(obj));
                            break;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return generatedViews;
    }

    /*
        Method to create a new fragment to show the new json data.
     */
    public void openDetail(JSONObject detail) {

        final String DETAIL_TYPE = "type";
        final String DETAIL_TYPE_AJAX = "ajax";
        // detailType is null when the detail has no "type", which takes the inline branch.
        String detailType = detail.optString(DETAIL_TYPE, null);
        RemoteUiFragment frag = null;

        if ((detailType != null) && (detailType.equals(DETAIL_TYPE_AJAX))) {
            // An ajax detail opens a remote page (sourceType 0, createdFrom 1) whose cache key is
            // the hash of its "url".
            frag = RemoteUiFragment.newInstance(title, null, detail.optString("url"), 0, 1);
        } else {
            // Any other detail is itself the page JSON, so the new fragment renders it without
            // loading (sourceType 1).
            frag = RemoteUiFragment.newInstance(title, detail, null, 1, 1);
        }

        if (frag != null) {
            ((MainActivity) getActivity()).showFragment(frag, TransitionMode.REPLACE_WITH_BACKSTACK);
        }
    }

    /*
        Method to run actions from an array of action json objects.
     */
    void runActions(JSONArray actions) {

        // Runs each action in order. A non-object entry is logged and skipped, and the remaining
        // actions still run.
        int length = actions.length();

        /*
            Run every single action by its type.
         */
        for (int i = 0; i < length; i++) {
            try {

                JSONObject obj = actions.getJSONObject(i);

                // Init the type Enum with the provided string
                RequestType type = RequestType.fromString(obj.optString("type", null));
                // An unknown action type is skipped.
                if (type == null) {
                    continue;
                }
                // Set the config object to the provided values
                JSONObject config = obj.optJSONObject("config");
                // Run the action by the requested type
                switch (type) {
                    case REQUEST:
                        sendRequest(config);
                        break;
                    case PUSH_TAGS_REGISTER:
                        // Mode 0 adds the tags and mode 1 removes them, as updatePushTags treats
                        // any non-zero value as removal.
                        updatePushTags(config, 0);
                        Log.d("RemoteUiFragment", " register");
                        break;
                    case PUSH_TAGS_UNREGISTER:
                        Log.d("RemoteUiFragment", " unregister");
                        updatePushTags(config, 1);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendRequest(JSONObject config) {

        if (config != null) {

            String url = config.optString("url");
            final JSONObject parameters = config.optJSONObject("parameter");

            // A request without "parameter" becomes a GET and one with it a POST. Volley calls
            // getParams only when building a POST or PUT body, so parameters is non-null whenever
            // it is read.
            int requestMethod = (parameters == null)?com.android.volley.Request.Method.GET: com.android.volley.Request.Method.POST;

            StringRequest stringRequest = new StringRequest(requestMethod, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("Response:%n %s", response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("Error: ", String.valueOf(error.getMessage()));
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    Iterator<String> keys = parameters.keys();
                    while(keys.hasNext()) {
                        String key = keys.next();
                        // Every value is sent as its toString form: {"id":5,"t":["a"]} gives
                        // id="5" and t="[\"a\"]".
                        params.put(key, parameters.opt(key).toString());
                    }
                    return params;
                }
            };
            // The request is queued on the application's Volley queue; both its response and any
            // error are only logged.
            app.addRequest(stringRequest);
        }
    }

    /**
     * modus 0 adds each tag to the push tags and any other value removes it; an action without
     * config or "tags" changes nothing.
     */
    void updatePushTags(JSONObject config, int modus) {

        JSONArray pushTags = (config != null) ? config.optJSONArray("tags") : null;
        if (pushTags == null) {
            return;
        }

        for (int i = 0; i < pushTags.length(); i++) {
            if (modus == 0) {
                app.getModuleManager().addPushTag(pushTags.optString(i));
            } else {
                app.getModuleManager().removePushTag(pushTags.optString(i));
            }
        }
    }

    /*
        Methods to load the data from the internet
         - This can only be used if !(createdFrom == 1 && sourceType == locale )
     */
    private void startLoad(boolean force) {
        // The listener is set before execute so the result reaches this fragment's
        // onContentLoaded.
        loadTask = new JsonLoadTask(app, cacheKey, force);
        loadTask.listener = this;
        loadTask.execute(url);
    }

    @Override
    public void onContentLoaded(JSONArray jsonArray) {
    }

    @Override
    public void onContentLoaded(JSONObject jsonObject) {

        // A non-null object becomes the page and is rendered through LoadItemsTask.
        if (jsonObject != null) {
            LoadingIndicator.hide();
            pageJson = jsonObject;

            /*
                Use a AsyncTask to handle the operation in background and stop the ui stuck
             */
            new LoadItemsTask().execute("");

        } else {
            // No data: show the empty view.
            ApptitanTextView noDataView = new ApptitanTextView(getActivity());
            noDataView.setString(getActivity().getResources().getString(R.string.apptitan_empty_view_title));
            // On no data, an empty-state label is appended to the root layout below the
            // containers.
            rootLayout.addView(noDataView);

            // Hide the progres indicator
            LoadingIndicator.hide();
            // With loadStarted already true, this call starts no second load: it only reads the
            // cache again and renders a hit.
            loadContent();
        }

    }

    /**
     * doInBackground returns null, so all building happens in onPostExecute on the UI thread; the
     * "" passed to execute is never read.
     */
    private class LoadItemsTask extends AsyncTask<String, Void, ArrayList<View>> {

        protected void onPreExecute() {}

        protected ArrayList<View> doInBackground(String... jsonData) {
            return null;
        }

        /**
         * Runs on the UI thread, from onPostExecute: it builds views and runs actions, which may
         * send requests and change push tags.
         */
        private ArrayList<View> buildItems() {
            ArrayList<View> builtViews = null;

            // optString gives "" when the page has no "title", and that empty title is then shown
            // on resume.
            title = pageJson.optString("title");


            JSONObject cacheConfig = pageJson.optJSONObject("cache");
            if (cacheConfig != null) {
                boolean cacheEnabled = cacheConfig.optBoolean("enabled", true);
                long cacheDuration = cacheConfig.optLong("duration", 0);
            }

            // Fill the views

            JSONArray items = pageJson.optJSONArray("items");
            // An empty list is kept when the page has no "items", so showItems always gets a
            // non-null list.
            builtViews = new ArrayList<>();
            if (items != null) {
                builtViews = buildViews(items);
            }

            // Run the actions
            JSONArray actions = pageJson.optJSONArray("actions");
            if (actions != null) {
                runActions(actions);
            }

            LoadingIndicator.hide();

            return builtViews;
        }

        protected void onProgressUpdate(Void... progress) {
        }

        protected void onPostExecute(ArrayList<View> result) {
            // The null background result is ignored; views are built here instead.
            showItems(buildItems());
        }

        protected void showItems(ArrayList<View> result) {

            /*
                Print the fundermental layouts into the waiting structure
             */
            listContainer.removeAllViews();
            // Both containers are cleared first, so rendering a page again replaces its views
            // instead of adding duplicates.
            scrollContainer.removeAllViews();

            for (View item : result) {

                // The exact class is compared, so only plain ApptitanListView instances go to
                // listContainer, and any subclass lands in the scroll container.
                if (item.getClass() == ApptitanListView.class) {
                    listContainer.addView(item);
                } else {
                    scrollContainer.addView(item);
                    // Images are shown only after they are added to the container.
                    if (item.getClass() == TitanImageView.class) {
                        ((TitanImageView) item).show();
                    }
                }
            }

            LoadingIndicator.hide();


        }
    }
}
