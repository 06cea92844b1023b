/*
 * Lists the news items of one module in a RecyclerView with pull-to-refresh. onCreate takes uuid
 * and parameter from the module JSON in the arguments. onCreateView shows the loading indicator,
 * reads a "newsitemUuid" extra that a push notification may have put on the host activity's
 * intent, and fills the list from cache unless such an item is waiting to be opened. onResume
 * starts a JsonLoadTask, and its onContentLoaded callback rebuilds the list or falls back to the
 * cache. buildItems assembles header, news and placeholder entries. updateView then picks the row
 * layout, installs a fresh adapter, and opens the pushed item's detail screen once that item
 * appears in the list.
 */
package de.talbevia.admin.rijsge.modules.news.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.config.JsonFileReader;
import de.talbevia.admin.rijsge.modules.news.list.NewsListAdapter;
import de.talbevia.admin.rijsge.modules.news.model.NewsItem;
import de.talbevia.admin.rijsge.services.JsonLoadTask;
import de.talbevia.admin.rijsge.services.LoadingIndicator;
import de.talbevia.admin.rijsge.transition.TransitionMode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListFragment extends Fragment implements JsonLoadTask.ContentLoadListener {

    private TitanApp app;
    private JSONObject moduleJson;

    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Ordered as the optional header entry first, then news entries, then a placeholder entry when
     * there is no news. The list is rebuilt on each buildItems call.
     */
    private List<NewsItem> newsItems;

    private String title;
    private String uuid;
    private String parameter;
    /**
     * The module's "meta" object. buildItems reads it for the header, and updateView reads it for
     * the template and the preview flag.
     */
    private JSONObject meta;
    /**
     * Lets loadFromCache build an empty list once the network has answered, instead of waiting.
     */
    private boolean fetched; //determines, if the network task has reported back
    private boolean hasHeaderImage; //determines, if a header image exists
    private boolean showPreview = true; //determines, if preview text is shown within list

    private String pushItemUuid = null; //newsitem uuid if a notification has been pushed
    private boolean openSpecificItem = false; //determines, whether a certain item of a data set should be opened

    private SwipeRefreshLayout refreshLayout;

    /**
     * Creates an instance of NewsListFragment.
     *
     * @param title      title of fragment
     * @param moduleJson module json
     * @return initialized NewsListFragment
     */
    public static NewsListFragment newInstance(String title, JSONObject moduleJson) {

        NewsListFragment newsModuleFragment = new NewsListFragment();

        Bundle args = new Bundle();
        args.putString("fragTitle", title);
        // Stored in string form for the same reason as in NewsDetailFragment; onCreate parses it
        // back.
        args.putString("itemJsonObject", moduleJson.toString());

        newsModuleFragment.setArguments(args);

        return newsModuleFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String jsonString = getArguments().getString("itemJsonObject");

            try {
                this.moduleJson = new JSONObject(jsonString);
                // optString gives an empty string for missing keys. uuid names the cache entry,
                // and parameter is handed to the load task.
                this.uuid = moduleJson.optString("uuid");
                this.parameter = moduleJson.optString("parameter");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            title = getArguments().getString("fragTitle");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_module_news, container, false);

        this.app = TitanApp.getInstance();

        recyclerView = (RecyclerView) v.findViewById(R.id.news_module_list_view);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.ptr_layout);
        // A manual pull always passes true to the load task, whatever openSpecificItem holds.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFromNetwork(true);
            }
        });

        //set progressbar and options depending on pushnotification event
        LoadingIndicator.show(app.getActivity());
        // getStringExtra returns null when the activity was not started with this extra, and
        // openSpecificItem then stays false.
        pushItemUuid = app.getActivity().getIntent().getStringExtra("newsitemUuid");
        Log.e("onCreate", "pushItemUuid: "+pushItemUuid);
        if (pushItemUuid != null) {
            openSpecificItem = true;
        }
        Log.e("onCreate", "openSpecifivNewsItem: "+openSpecificItem);

        // While a pushed item is pending, the cached list is skipped, so the first build comes
        // from network data.
        if(!openSpecificItem) {
            loadFromCache();
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
        // Runs on every resume, including the first one after onCreateView, so each visit starts a
        // network load. The current push flag is forwarded to the task.
        refreshFromNetwork(openSpecificItem);
    }

    /**
     * Builds the items to display them in the RecyclerView.
     */
    private void buildItems(JSONArray jsonArray) {

        newsItems = new ArrayList<>();
        meta = moduleJson.optJSONObject("meta"); // read module meta data

        //a header item is added if the meta data provides a header image
        boolean headerImage;
        // A header entry is added only when meta has a "header_image" object with non-empty "src".
        // That entry wraps meta itself, which is where the adapter looks up header_image.src.
        if (meta != null && meta.optJSONObject("header_image") != null) {
            headerImage = app.hasText(meta.optJSONObject("header_image").optString("src"));
            if (headerImage) {
                NewsItem headerItem = new NewsItem(meta);
                newsItems.add(headerItem);
                this.hasHeaderImage = true;
            } else {
                this.hasHeaderImage = false;
            }
        } else {
            this.hasHeaderImage = false;
        }

        // A null array leaves only the optional header. Array elements that are not JSON objects
        // are skipped.
        if (jsonArray != null) {
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject newsJson = jsonArray.optJSONObject(i);
                if (newsJson != null) {
                    NewsItem item = new NewsItem(newsJson);
                    newsItems.add(item);
                }
            }
        }

        updateView();
    }

    /**
     * Loads news items from local cache.
     */
    private void loadFromCache() {

        JsonFileReader fileReader = new JsonFileReader();
        // The cached array is looked up by the module uuid.
        JSONArray jsonArray = fileReader.readArray(uuid);
        // With no cached array, an empty list is built only after the network task has reported
        // back; before that the loading indicator stays up.
        if (jsonArray != null) {
            buildItems(jsonArray);
        } else if (fetched) {
            buildItems(null);
        }
    }

    /**
     * Starts a background task to update the list data.
     */
    private void refreshFromNetwork(boolean openSpecificItem) {

        refreshLayout.setRefreshing(true);
        JsonLoadTask loadTask = new JsonLoadTask(app, uuid, openSpecificItem);
        // The listener must be set before execute so that the result reaches this fragment.
        loadTask.listener = this;
        loadTask.execute(parameter);
    }

    /**
     * Updates user interface
     */
    private void updateView() {

        // The default row layout is used when meta is missing or its "template" matches none of
        // the known names.
        int layoutResId = R.layout.item_module_news_list_default;

        if (meta != null) {
            String template = meta.optString("template");
            if (template != null) {
                if (template.equals("big_item")) {
                    layoutResId = R.layout.item_module_news_list_big_item;
                } else if (template.equals("default_no_date")) {
                    layoutResId = R.layout.item_module_news_list_no_date;
                } else if (template.equals("default_date_as_title")) {
                    layoutResId = R.layout.item_module_news_list_date_headline;
                }
            }

            // Preview text is shown unless meta sets "show_preview_text" to false.
            showPreview = meta.optBoolean("show_preview_text", true);
        }

        // A placeholder is appended when no news entry exists. For example, a header plus zero
        // news gives size 1, and adding the placeholder makes size 2, which the adapter treats as
        // the empty state.
        if(newsItems.size() == 0 || (hasHeaderImage && newsItems.size() == 1)) {
            NewsItem noItem = new NewsItem(null);
            newsItems.add(noItem);
        }

        // A new adapter is created on every update rather than notifying the old one.
        adapter = new NewsListAdapter(app, newsItems, layoutResId, hasHeaderImage, showPreview);
        recyclerView.setAdapter(adapter);

        if (this.refreshLayout != null) this.refreshLayout.setRefreshing(false);

        //open detail screen in case of pushnotification
        Log.e("setData", "openSpecifivNewsItem: "+openSpecificItem);
        if(openSpecificItem) {
            NewsItem pushItem = null;
            // Entries without JSON, meaning the placeholder, are skipped. If several entries share
            // the uuid, the last one wins.
            for (NewsItem item : newsItems) {
                if (item.getJson() != null && item.getUuid().equals(pushItemUuid)) {
                    pushItem = item;
                }
            }
            Log.e("setData", "pushItem: "+pushItem);
            if (pushItem != null) {
                // Clearing the fields and the intent extras stops later resumes and onCreateView
                // calls from opening the same item again.
                pushItemUuid = null;
                openSpecificItem = false;
                app.getActivity().getIntent().removeExtra("moduleUuid");
                app.getActivity().getIntent().removeExtra("newsitemUuid");
                Log.e("setData", "pushItemUuid: "+pushItemUuid);
                Log.e("setData", "openSpecifivNewsItem: "+openSpecificItem);
                Log.e("setData", "getStringExtra(\"newsitemUuid\"): "+app.getActivity().getIntent().getStringExtra("newsitemUuid"));
                NewsDetailFragment detailFragment = NewsDetailFragment.newInstance(pushItem.getTitle(), pushItem.getJson());
                TitanApp.getInstance().getActivity().showFragment(detailFragment, TransitionMode.REPLACE_WITH_BACKSTACK);
            }
        }

        LoadingIndicator.hide();
    }

    @Override
    public void onContentLoaded(JSONObject meta) {
    }

    @Override
    public void onContentLoaded(JSONArray jsonArray) {
        // fetched is set before any fallback so loadFromCache can build an empty list when the
        // cache is empty too.
        fetched = true;
        if (jsonArray != null) {
            buildItems(jsonArray);
        } else {
            // Stops the spinner here because buildItems, which stops it through updateView, may
            // not run on the cache fallback.
            if(refreshLayout != null) refreshLayout.setRefreshing(false);
            loadFromCache();
        }
    }
}
