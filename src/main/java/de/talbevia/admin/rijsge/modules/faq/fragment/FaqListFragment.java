/*
 * Shows an FAQ module as a searchable list, either the whole FAQ grouped into category sections
 * (type 0) or a list opened from a category (type 1). onCreateView first draws whatever
 * JsonFileReader has cached for the module's uuid. onResume then starts a JsonLoadTask, and its
 * onContentLoaded callback rebuilds the list. buildLists turns the JSON array into sorted FeedItem
 * rows and hands them to updateAdapter, which creates a new FaqListAdapter each time and reapplies
 * the current search text. That text is kept in the fragment arguments under filter_string, so it
 * is still there when the view is created again.
 */
package de.talbevia.admin.rijsge.modules.faq.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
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
import android.widget.Filterable;
import android.widget.FrameLayout;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.config.JsonFileReader;
import de.talbevia.admin.rijsge.config.ThemeColors;
import de.talbevia.admin.rijsge.modules.news.model.FeedItem;
import de.talbevia.admin.rijsge.modules.faq.adapter.FaqListAdapter;
import de.talbevia.admin.rijsge.services.JsonLoadTask;
import de.talbevia.admin.rijsge.uielements.ApptitanIconView;
import de.talbevia.admin.rijsge.uielements.ItemSpacingDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaqListFragment extends Fragment implements JsonLoadTask.ContentLoadListener {

    /**
     * Read from the module JSON; it keys both the cached file and the network load.
     */
    private String uuid;
    /**
     * Passed to the load task when it executes.
     */
    private String parameter;
    /**
     * Set once a network load has answered; after that, loadItems shows an empty list instead of
     * waiting when nothing is cached.
     */
    private boolean dataLoaded;

    private ArrayList<FeedItem> items;
    /**
     * Either items or categoryHeaders, whichever updateAdapter chose to show.
     */
    private ArrayList<FeedItem> displayedItems;
    private ArrayList<FeedItem> categoryHeaders;

    private JSONObject itemJson;
    private String title;
    private int type;
    /**
     * Compared against "list" and "category"; both the initializer and applyMeta set "list".
     */
    private String sortMode = "list";
    private boolean hasHeaderImage;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    private SwipeRefreshLayout refreshLayout;
    private String filterString = "";

    private FrameLayout searchContainer;
    private EditText searchEditText;
    private ApptitanIconView searchButton;
    private TitanApp app;
    private ThemeColors settings;

    public static FaqListFragment newInstance(String title, JSONObject json, int type) {
        FaqListFragment fragment = new FaqListFragment();

        Bundle args = new Bundle();
        args.putString("fragTitle", title);
        // The module JSON travels as text, and onCreate parses it back.
        args.putString("itemJsonObject", json.toString());
        args.putInt("type", type);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            String jsonString = getArguments().getString("itemJsonObject");
            try {
                itemJson = new JSONObject(jsonString);
                // optString gives an empty string rather than null when a key is missing.
                uuid = itemJson.optString("uuid");
                parameter = itemJson.optString("parameter");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.title = getArguments().getString("fragTitle");
            this.type = getArguments().getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_module_faq, container, false);
        this.app = TitanApp.getInstance();

        recyclerView = (RecyclerView) layout.findViewById(R.id.faq_module_list_view);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        ItemSpacingDecoration itemDecoration = new ItemSpacingDecoration(getActivity());
        recyclerView.addItemDecoration(itemDecoration);

        this.settings = app.getThemeColors();

        // Restores search text kept across view creation; it is null if no search has happened
        // yet, which updateAdapter allows for.
        this.filterString = getArguments().getString("filter_string");

        bindSearchViews(layout);

        try {
            // getJSONObject throws when meta is missing, so the catch turns search on by default;
            // when meta is present, disable_search decides.
            JSONObject meta = itemJson.getJSONObject("meta");
            if(meta != null) {
                applyMeta(meta);
            }
        } catch(JSONException e) {
            e.printStackTrace();
            setupSearch(true);
        }

        refreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchItems(true);
            }
        });
        if (refreshLayout != null) {
            // The spinner runs until updateAdapter builds the first list.
            refreshLayout.setRefreshing(true);
        }

        // Draws cached data at once; onResume then fetches, and the callback replaces this list.
        loadItems();
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity mainActivity = (MainActivity) this.getActivity();
        mainActivity.getTracker().trackScreen(this.title);
        mainActivity.getSupportActionBar().setTitle(this.title);

        // A normal resume loads without forcing a refresh; only the swipe gesture passes true.
        fetchItems(false);
    }

    private void bindSearchViews(View layout) {
        searchContainer = (FrameLayout) layout.findViewById(R.id.faq_module_search_container);
        searchEditText = (EditText) layout.findViewById(R.id.faq_module_search_edittext);
        searchButton = (ApptitanIconView) layout.findViewById(R.id.faq_module_search_button);
    }

    private void applyMeta(JSONObject meta) {
        sortMode = "list";
        boolean disableSearch = meta.optBoolean("disable_search", false);
        // Search is shown unless disable_search is true.
        setupSearch(!disableSearch);

        JSONObject headerJson = meta.optJSONObject("header_image");
        if (headerJson != null) {
            hasHeaderImage = true;
        } else {
            hasHeaderImage = false;
        }
    }

    private void setupSearch(boolean enableSearch) {

        if (enableSearch) {
            searchContainer.setVisibility(View.VISIBLE);

            // setBackground exists only from API 16 (Jelly Bean), so older devices use
            // setBackgroundDrawable.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                searchContainer.setBackgroundDrawable(new ColorDrawable(settings.getBackgroundColor()));
            } else {
                searchContainer.setBackground(new ColorDrawable(settings.getBackgroundColor()));
            }

            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // s is an Editable and never equals a String, so every change, including
                    // clearing the field, reaches the filter. Before the first list is shown there
                    // is no adapter yet; updateAdapter then applies the kept filterString.
                    if (!s.equals("")) {
                        filterString = s.toString();
                        FaqListFragment.this.getArguments().putString("filter_string", s.toString());
                        if (recyclerView.getAdapter() != null) {
                            ((Filterable) recyclerView.getAdapter()).getFilter().filter(s);
                        }
                    }
                }
            });
        } else {
            searchContainer.setVisibility(View.GONE);
        }

        searchButton.setTextColor(app.getResources().getColor(R.color.white));
        searchEditText.setTextColor(app.getResources().getColor(R.color.white));
        searchEditText.setHintTextColor(app.getResources().getColor(R.color.white));

        // Acts as a clear button: it resets the filter and the stored text, then empties the
        // field, which fires afterTextChanged once more with empty text.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recyclerView.getAdapter() != null) {
                    ((Filterable) recyclerView.getAdapter()).getFilter().filter("");
                }

                FaqListFragment.this.getArguments().putString("filter_string", "");
                searchEditText.setText("");
            }
        });
    }

    private void loadItems() {
        // Cached array for this module's uuid, or null when nothing is stored.
        JSONArray itemsArray = new JsonFileReader().readArray(uuid);
        if (itemsArray != null) {
            buildLists(itemsArray);
        } else {
            // Before any network answer, a missing cache leaves the spinner running; after one,
            // the empty stub is shown.
            if (dataLoaded) {
                buildLists(null);
            }
        }
    }

    private void fetchItems(boolean forceRefresh) {
        refreshLayout.setRefreshing(true);
        // Each call starts a new task, and this fragment receives the result through
        // onContentLoaded.
        JsonLoadTask task = new JsonLoadTask(app, uuid, forceRefresh);
        task.listener = this;
        task.execute(parameter);
    }

    @Override
    public void onContentLoaded(JSONArray itemArray) {
        this.dataLoaded = true;
        if (itemArray != null) {
            buildLists(itemArray);
        } else {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            this.loadItems();
        }
    }

    @Override
    public void onContentLoaded(JSONObject itemObject) {

    }

    private void buildLists(JSONArray array) {
        // All three lists are rebuilt from scratch on each load, so a refresh does not mix old and
        // new rows.
        items = new ArrayList<>();
        categoryHeaders = new ArrayList<>();
        displayedItems = new ArrayList<>();

        List<String> categoryTitleList = new ArrayList<String>();
        String currentCategory = "";

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                FeedItem listItem = new FeedItem(object, 1);

                try {
                    // An item without a category gets an empty one, so the section title below
                    // reads as empty instead of failing.
                    if (object.optJSONObject("category") == null) {
                        // Writes into the array's own object, so every later
                        // optJSONObject("category") call below finds an object.
                        object.put("category", new JSONObject());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // FAQ.
                if (type == 0) {
                    // In list mode a type-2 section row is inserted whenever the category title
                    // differs from the previous item's; categories A, A, B give section A, item,
                    // item, section B, item.
                    if (sortMode.equals("list") && !currentCategory.equals(object.optJSONObject("category").optString("title"))) {
                        FeedItem section = new FeedItem(object, 2);
                        items.add(section);
                        currentCategory = object.optJSONObject("category").optString("title");
                    } else {
                        // Outside list mode, each distinct category yields one type-0 header row
                        // instead.
                        String categoryName = listItem.getCategory();
                        if (!categoryTitleList.contains(categoryName)) {
                            categoryTitleList.add(categoryName);
                            FeedItem section = new FeedItem(object, 0);
                            categoryHeaders.add(section);
                        }
                    }
                    items.add(listItem);
                }

                // FAQ-Category.
                else {
                    // With sortMode "list" this test is false and every item is kept.
                    if (sortMode.equals("category") && !listItem.getCategory().equals(this.title)) {
                        // if we are in category sort mode and the options category
                        // (title) does not match the filter one, don't add it
                        continue;
                    }
                    items.add(listItem);
                }
            }
        }

        // Sorting applies to every row in items, section rows included, by their question text.
        Collections.sort(items, titleComparator);
        Collections.sort(categoryHeaders, titleComparator);
        updateAdapter();
    }

    Comparator<FeedItem> titleComparator = new Comparator<FeedItem>() {
        @Override
        public int compare(FeedItem f1, FeedItem f2) {
            return compareTitles(f1, f2);
        }

        public int compareTitles(FeedItem f1, FeedItem f2) {
            // Case-insensitive order, so "apple" sorts before "Banana" regardless of capitals.
            return String.CASE_INSENSITIVE_ORDER.compare(f1.getQuestion().toString(), f2.getQuestion().toString());
        }
    };

    private void updateAdapter() {
        if (sortMode != null && sortMode.equals("category") && !categoryHeaders.isEmpty()) {
            // Category mode with headers shows only the header rows; otherwise the full items list
            // is shown.
            this.displayedItems = categoryHeaders;
        } else {
            this.displayedItems = this.items;
        }

        if (this.displayedItems.size() == 0) {
            // prepare an empty item as stub
            FeedItem emptyItem = new FeedItem(null, 0);
            // The stub has null JSON, which the adapter renders as the empty view.
            this.displayedItems.add(emptyItem);
        }

        // Specify an adapter.
        FaqListAdapter adapter = new FaqListAdapter(app,
                R.layout.item_module_faq_list, this.displayedItems, this.items, false, this.itemJson);
        // The adapter shows displayedItems and searches items, with no header; itemJson supplies
        // the meta headings for the detail screen.
        recyclerView.setAdapter(adapter);

        // check if we currently got a filter string (from fragment argument)
        // if filter string is not empty we need to apply it to our adapter
        if (filterString != null && !filterString.equals("")) {
            ((Filterable) recyclerView.getAdapter()).getFilter().filter(filterString);
        }

        // if we have fewer than 2 entries, disable search
        if (displayedItems.size() < 2) {
            // The stub alone counts as one row, so an empty module hides the search bar.
            setupSearch(false);
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

    }
}
