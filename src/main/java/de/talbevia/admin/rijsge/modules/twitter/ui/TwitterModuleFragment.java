/*
 * Shows a module's tweets in a pull-to-refresh RecyclerView. newInstance stores the module JSON as
 * a string argument, and onCreate parses it into moduleData, uuid and parameter, so onCreate must
 * run before onCreateView reads moduleData. onCreateView shows the loading indicator and first
 * fills the list from the array cached under uuid; onResume and the swipe gesture then start a
 * JsonLoadTask whose result comes back through onContentLoaded. Both the cache path and the
 * network path end in populateTweets, which rebuilds the Tweet list and hands it to bindAdapter,
 * where the spinner and loading indicator are cleared.
 */
package de.talbevia.admin.rijsge.modules.twitter.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.config.JsonFileReader;
import de.talbevia.admin.rijsge.modules.twitter.adapter.TwitterAdapter;
import de.talbevia.admin.rijsge.modules.twitter.model.Tweet;
import de.talbevia.admin.rijsge.services.JsonLoadTask;
import de.talbevia.admin.rijsge.services.LoadingIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Twitter fragment, displays a list of tweets, or an empty view
 * if there are none. Each Tweet segment inside the list stands for itself
 * and will be generated just before it is loaded into the recycler view
 * via the {@link Tweet} class.
 */

public class TwitterModuleFragment extends Fragment implements JsonLoadTask.ContentLoadListener {
    
    private TitanApp titanApp;
    
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView listView;
    private SwipeRefreshLayout refreshLayout;
    
    private JSONObject moduleData;
    private List<Tweet> tweets;
    
    private String title;
    private String uuid;
    private String parameter;
    
    public TwitterModuleFragment() {
    }
    
    /**
     * The module JSON goes through the Bundle as a string and is parsed again in onCreate; a null
     * jsonObject throws a NullPointerException at toString.
     */
    public static TwitterModuleFragment newInstance(String title, JSONObject jsonObject) {
        TwitterModuleFragment fragment = new TwitterModuleFragment();
        Bundle args = new Bundle();
        args.putString("fragTitle", title);
        args.putString("itemJsonObject", jsonObject.toString());
        fragment.setArguments(args);
        return fragment;
    }
    
    private boolean hasHeaderImage;
    /**
     * Becomes true on the first network callback; until then a cache miss leaves the loading
     * indicator up instead of showing the empty view.
     */
    private boolean networkLoaded;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            
            String jsonString = getArguments().getString("itemJsonObject");
            
            // On a parse failure the error is only logged, and uuid and parameter stay null.
            try {
                moduleData = new JSONObject(jsonString);
                uuid = moduleData.optString("uuid");
                parameter = moduleData.optString("parameter");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            title = getArguments().getString("fragTitle");
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_module_twitter, container, false);
        titanApp = TitanApp.getInstance();
        
        listView = (RecyclerView) view.findViewById(R.id.twitter_module_list_view);
        layoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(layoutManager);
        listView.setHasFixedSize( true );
        
        
        // Check if this page has a header
        JSONObject moduleMetaObject = moduleData.optJSONObject("meta");
        // A header counts only when meta.header_image exists and its src has text by
        // titanApp.hasText; populateTweets repeats this check for every new list.
        if (moduleMetaObject != null && moduleMetaObject.optJSONObject("header_image") != null) {
            JSONObject headerImageObject = moduleMetaObject.optJSONObject("header_image");
            if (titanApp.hasText(headerImageObject.optString("src"))) {
                hasHeaderImage = true;
            } else {
                hasHeaderImage = false;
            }
        }
        else{
            hasHeaderImage = false;
        }
        
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchModule(true);
            }
        });
        
        // Hidden again only in bindAdapter, so it stays visible until the cache or the network
        // produces a list.
        LoadingIndicator.show(titanApp.getActivity());
        loadCachedModule();
        
        return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
        // Runs on every resume with force false; only the swipe handler passes true.
        fetchModule(false);
    }
    
    private void populateTweets(JSONArray tweetsArray) {
        // A new list is built on each call, so a refresh replaces the old tweets rather than
        // appending to them.
        tweets = new ArrayList<>();
        
        // Check if this page has a header
        JSONObject moduleMetaObject = moduleData.optJSONObject("meta");
        if (moduleMetaObject != null && moduleMetaObject.optJSONObject("header_image") != null) {
            JSONObject headerImageObject = moduleMetaObject.optJSONObject("header_image");
            if (titanApp.hasText(headerImageObject.optString("src"))) {
                hasHeaderImage = true;
                // The meta object itself becomes the first entry, and the adapter is told through
                // hasHeaderImage to render it as the header.
                tweets.add(new Tweet(moduleMetaObject, getActivity()));
            } else {
                hasHeaderImage = false;
            }
        }
        else{
            hasHeaderImage = false;
        }
        
        // Now add the tweets
        if (tweetsArray != null) {
            
            for (int i = 0; i < tweetsArray.length(); i++) {
                JSONObject jsonObject = tweetsArray.optJSONObject(i);
                tweets.add(new Tweet(jsonObject, getActivity()));
            }
        }
        
        // If no tweets yet (besides the header), add empty tweet to display the empty module
        if (tweets.size() == (hasHeaderImage ? 1 : 0)) {
            // Example: with a header and an empty array the size is 1, which matches 1, so a Tweet
            // with null status is added and the list becomes header plus empty placeholder.
            tweets.add(new Tweet(null, getActivity()));
        }
        
        bindAdapter();
    }
    
    private void loadCachedModule() {
        JsonFileReader jsonFileReader = new JsonFileReader();
        
        // The cache is keyed by the module uuid, the same key passed to JsonLoadTask.
        JSONArray tweetsArray = jsonFileReader.readArray(uuid);
        if (tweetsArray != null) {
            populateTweets(tweetsArray);
        } else {
            // Before any network callback a cache miss does nothing, leaving the loading indicator
            // showing.
            if(networkLoaded){
                populateTweets(null);
            }
        }
    }
    
    private void fetchModule(boolean force) {
        
        // Cleared either in bindAdapter or in the null branch of onContentLoaded.
        refreshLayout.setRefreshing( true );
        
        JsonLoadTask loadTaskObject =
                new JsonLoadTask(titanApp, uuid, force);
        // The listener is set before execute so the result is delivered to this fragment.
        loadTaskObject.listener = this;
        loadTaskObject.execute(parameter);
    }
    
    private void bindAdapter() {
        // A new adapter is created on every populate, so the list always reflects the latest
        // tweets and header flag.
        TwitterAdapter twitterAdapter =
                new TwitterAdapter(titanApp, R.layout.item_module_twitter_list, tweets, hasHeaderImage);
        listView.setAdapter(twitterAdapter);
        
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        LoadingIndicator.hide();
    }
    
    @Override
    public void onContentLoaded(JSONArray jsonArray) {
        // Set before the fallback below so that loadCachedModule shows the empty placeholder when
        // the cache is also missing.
        networkLoaded = true;
        
        if(jsonArray != null){
            populateTweets(jsonArray);
        }
        else{
            // A null network result stops the spinner and falls back to the cache; if that is
            // empty too, populateTweets(null) shows the placeholder.
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            loadCachedModule();
        }
    }
    /**
     * Object payloads are ignored; this module only renders array results.
     */
    @Override
    public void onContentLoaded(JSONObject jsonObject) {
    }
}
