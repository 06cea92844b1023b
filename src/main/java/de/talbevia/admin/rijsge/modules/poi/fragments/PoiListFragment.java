package de.talbevia.admin.rijsge.modules.poi.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.melnykov.fab.FloatingActionButton;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.config.JsonFileReader;
import de.talbevia.admin.rijsge.config.ThemeColors;
import de.talbevia.admin.rijsge.modules.poi.adapter.PoiListAdapter;
import de.talbevia.admin.rijsge.modules.poi.models.PoiItem;
import de.talbevia.admin.rijsge.services.JsonLoadTask;
import de.talbevia.admin.rijsge.services.LoadingIndicator;
import de.talbevia.admin.rijsge.transition.TransitionMode;
import de.talbevia.admin.rijsge.uielements.ApptitanIconView;
import de.talbevia.admin.rijsge.uielements.ItemSpacingDecoration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POI module list. Type 0 (the module itself) lists one row per category, type 1 (a category,
 * see PoiCategoryFragment) lists the POIs of the category given as title; both under the module's
 * header image. The search runs over all listed POIs, grouped in sections by category, and the map
 * button shows them on the map. The cache (key: module uuid) is shown first, then the content is
 * refreshed from the module's parameter url.
 */
public class PoiListFragment extends Fragment implements JsonLoadTask.ContentLoadListener {

    /**
     * Row types of PoiItem, as PoiListAdapter reads them
     */
    public static final int ROW_CATEGORY = 0;
    /**
     * These are the row types every PoiItem is built with; the adapter tells rows apart by them.
     */
    public static final int ROW_ITEM = 1;
    public static final int ROW_SECTION = 2;

    //json data
    private JSONObject itemJson;
    private String uuid;
    private String parameter;
    private String title;
    private int type;

    //lists: the rows shown, the rows searched and the POIs for the map
    private ArrayList<PoiItem> displayItems;
    private ArrayList<PoiItem> allItems;
    private ArrayList<PoiItem> pois;
    private boolean hasHeader;
    private boolean loaded;

    //view bindings
    private RecyclerView recyclerView;
    private PoiListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private FrameLayout searchContainer;
    private EditText searchField;
    private ApptitanIconView searchButton;
    private FloatingActionButton mapButton;

    private TitanApp app;

    /**
     * @param title The title of the screen; for type 1 the category whose POIs are listed
     * @param moduleJson The module json (uuid, parameter, meta.header_image)
     * @param type 0 lists the categories, 1 the POIs of the category given as title
     */
    public static PoiListFragment newInstance(String title, JSONObject moduleJson, int type) {
        PoiListFragment fragment = new PoiListFragment();
        fragment.setArguments(buildArguments(title, moduleJson, type));
        return fragment;
    }

    /**
     * The arguments of a list screen; the module json travels as its string
     */
    protected static Bundle buildArguments(String title, JSONObject moduleJson, int type) {
        Bundle args = new Bundle();
        args.putString("fragTitle", title);
        args.putString("itemJsonObject", moduleJson.toString());
        args.putInt("type", type);
        return args;
    }

    /**
     * Android rebuilds fragments through this constructor and restores the arguments.
     */
    public PoiListFragment() {
        //default
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                itemJson = new JSONObject(getArguments().getString("itemJsonObject"));
                uuid = itemJson.optString("uuid");
                // optString returns "" when a key is absent, so uuid and parameter are never null
                // when the json parses.
                parameter = itemJson.optString("parameter");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            title = getArguments().getString("fragTitle");
            // Without a "type" argument getInt gives 0, the category list.
            type = getArguments().getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_module_poi, container, false);
        app = TitanApp.getInstance();
        ThemeColors theme = app.getThemeColors();

        recyclerView = (RecyclerView) parent.findViewById(R.id.poi_module_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new ItemSpacingDecoration(getActivity()));

        refreshLayout = (SwipeRefreshLayout) parent.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always forces the load, even when the content is fresh.
                fetchFromServer(true);
            }
        });

        searchContainer = (FrameLayout) parent.findViewById(R.id.poi_module_search_container);
        searchField = (EditText) parent.findViewById(R.id.poi_module_search_edittext);
        searchButton = (ApptitanIconView) parent.findViewById(R.id.poi_module_search_button);
        searchContainer.setBackground(new ColorDrawable(theme.getBackgroundColor()));
        searchField.setTextColor(theme.getTextColor());
        searchButton.setTextColor(theme.getTextColor());
        searchField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                applySearch();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, and applySearch then rebuilds the full
                // list.
                searchField.setText("");
            }
        });

        mapButton = (FloatingActionButton) parent.findViewById(R.id.poi_module_map_button);
        mapButton.setColorNormal(theme.getPrimaryColor());
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pois holds only the POIs that were listed, so a category screen maps only its
                // own category.
                PoiMapFragment f = PoiMapFragment.newInstance(getScreenTitle(), pois);
                app.getActivity().showFragment(f, TransitionMode.REPLACE_WITH_BACKSTACK);
            }
        });

        // The indicator is hidden in populate; with no cache it stays up until the server answers.
        LoadingIndicator.show(app.getActivity());
        // The cache is shown at once; the server load starts only in onResume.
        loadFromCache();

        return parent;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getScreenTitle());
        // Each resume fetches without force. When the content is fresh or the load fails,
        // onContentLoaded gets null and the cache is shown again.
        fetchFromServer(false);
    }

    /**
     * The title, with the placeholder "general_category" of POIs without category replaced
     */
    private String getScreenTitle() {
        // The comparison is written this way round so that a null title does not throw.
        if ("general_category".equals(title)) {
            return app.getString(R.string.contact_general_categoty);
        }
        return title;
    }

    private void loadFromCache() {
        JSONArray cache = new JsonFileReader().readArray(uuid);

        // With no cache nothing is built until the server has answered; after that an empty list
        // is built so the empty row appears.
        if (cache != null) {
            buildItems(cache);
        } else if (loaded) {
            buildItems(null);
        }
    }

    /**
     * @param force true for pull-to-refresh: load even if the content is fresh
     */
    private void fetchFromServer(boolean force) {
        refreshLayout.setRefreshing(true);
        JsonLoadTask task = new JsonLoadTask(app, uuid, force);
        task.listener = this;
        task.execute(parameter);
    }

    @Override
    public void onContentLoaded(JSONArray content) {
        // loaded must be set before loadFromCache runs below, so that a missing cache still builds
        // the empty list.
        loaded = true;
        if (content != null) {
            buildItems(content);
        } else {
            refreshLayout.setRefreshing(false);
            // failed or still fresh: show the cache
            loadFromCache();
        }
    }

    @Override
    public void onContentLoaded(JSONObject content) {
        // the POI content is an array
    }

    /**
     * Builds the rows from the content array. Categories keep the order in which they first
     * appear, and the POIs of a category keep their order in the content.
     */
    private void buildItems(JSONArray content) {
        // Every build makes new lists, and populate hands them to a new adapter, so rows from
        // earlier builds never mix in.
        displayItems = new ArrayList<>();
        allItems = new ArrayList<>();
        pois = new ArrayList<>();

        JSONObject meta = itemJson.optJSONObject("meta");
        JSONObject headerImage = (meta != null) ? meta.optJSONObject("header_image") : null;
        // optString with a null fallback returns null when src is absent, so a header object
        // without src gets no header row.
        hasHeader = (headerImage != null) && (headerImage.optString("src", null) != null);
        if (hasHeader) {
            // the adapter reads the header image from the module json
            displayItems.add(new PoiItem(itemJson, ROW_CATEGORY));
        }

        // A LinkedHashMap keeps the order in which categories first appear. For content A1, B1,
        // A2, type 0 shows rows A and B, and allItems becomes section A, A1, A2, section B, B1.
        Map<String, ArrayList<PoiItem>> categories = new LinkedHashMap<>();
        if (content != null) {
            for (int i = 0; i < content.length(); i++) {
                PoiItem poi = new PoiItem(content.optJSONObject(i), ROW_ITEM);
                String category = poi.getCategory();
                if (type == 1 && !category.equals(title)) {
                    continue;
                }
                if (!categories.containsKey(category)) {
                    categories.put(category, new ArrayList<PoiItem>());
                }
                categories.get(category).add(poi);
            }
        }

        for (ArrayList<PoiItem> categoryPois : categories.values()) {
            // get(0) cannot fail, because a category's list is created only when a POI is added to
            // it.
            JSONObject first = categoryPois.get(0).getJson();
            if (type == 0) {
                displayItems.add(new PoiItem(first, ROW_CATEGORY));
                // Only type 0 puts section rows into allItems; for type 1 the search runs over the
                // bare POIs.
                allItems.add(new PoiItem(sectionJson(first, categoryPois), ROW_SECTION));
            } else {
                displayItems.addAll(categoryPois);
            }
            allItems.addAll(categoryPois);
            pois.addAll(categoryPois);
        }

        // An empty list gets a row without json, which the adapter shows as the empty row.
        if (pois.isEmpty()) {
            // The empty row goes into both lists, but the search is hidden then anyway.
            displayItems.add(new PoiItem(null, ROW_CATEGORY));
            allItems.add(new PoiItem(null, ROW_CATEGORY));
        }
        searchContainer.setVisibility(pois.isEmpty() ? View.GONE : View.VISIBLE);
        mapButton.setVisibility(pois.isEmpty() ? View.GONE : View.VISIBLE);

        populate();
    }

    /**
     * The json of a section row: the category, and as tags the words of its POIs, so that the
     * search keeps a section exactly when one of its POIs matches
     */
    private JSONObject sectionJson(JSONObject first, ArrayList<PoiItem> categoryPois) {
        // Two POIs "Museum" and "Park", where Park has the tags "green", give the tags
        // "Museum\nPark\ngreen\n".
        StringBuilder words = new StringBuilder();
        for (PoiItem poi : categoryPois) {
            words.append(poi.getTitle()).append('\n');
            words.append(poi.getTags() != null ? poi.getTags() + "\n" : "");
            words.append(poi.getDescription() != null ? poi.getDescription() + "\n" : "");
        }
        try {
            return new JSONObject().put("category", first.opt("category")).put("tags", words.toString());
        } catch (JSONException e) {
            // If building the json fails, the section row carries the first POI's json instead.
            return first;
        }
    }

    private void populate() {
        // The adapter's context must be the TitanApp: its row clicks cast it.
        adapter = new PoiListAdapter(app, type, displayItems, allItems, hasHeader, itemJson);
        recyclerView.setAdapter(adapter);

        // a search typed before this rebuild stays applied
        if (searchField.getText().length() > 0) {
            // The new adapter starts unfiltered, so the typed text is applied to it again.
            adapter.getFilter().filter(searchField.getText());
        }

        refreshLayout.setRefreshing(false);
        // Every populate stops both the pull spinner and the loading indicator, whether the rows
        // came from the cache or the server.
        LoadingIndicator.hide();
    }

    /**
     * A search text filters all POIs (in sections by category); an empty one brings the list back.
     */
    private void applySearch() {
        // Before the first build there is no adapter; text typed then is applied by populate once
        // the rows exist.
        if (adapter == null) {
            return;
        }
        if (searchField.getText().length() > 0) {
            adapter.getFilter().filter(searchField.getText());
        } else {
            // An empty search builds a new adapter from the current lists instead of clearing the
            // filter.
            populate();
        }
    }
}
