/*
 * Lists contacts for one module entry, optionally grouped into sections or categories, with search
 * and pull-to-refresh. onCreate reads the entry's uuid, request parameter, type and category flag
 * from the arguments. onCreateView applies the entry's meta and shows any cached list. onResume
 * then starts a server load, and pull-to-refresh starts one that resets the cache. onContentLoaded
 * sends server data to buildItems, which turns JSON into header, section, category and contact
 * items. populate then chooses which list to display and installs a new adapter. The current
 * search text is written back into the fragment arguments, so it is reapplied whenever the adapter
 * is rebuilt.
 */
package de.talbevia.admin.rijsge.modules.contact.fragments;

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
import de.talbevia.admin.rijsge.modules.contacts.adapter.ContactListAdapter;
import de.talbevia.admin.rijsge.modules.content.model.ContentItem;
import de.talbevia.admin.rijsge.uielements.ApptitanIconView;
import de.talbevia.admin.rijsge.uielements.ItemSpacingDecoration;
import de.talbevia.admin.rijsge.services.JsonLoadTask;
import de.talbevia.admin.rijsge.services.LoadingIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactListFragment extends Fragment implements JsonLoadTask.ContentLoadListener {

    //main lists
    private ArrayList<ContentItem> displayItems;
    /**
     * Holds the header item plus one entry per distinct category title. It is displayed instead of
     * allItems for the category template unless categoryClicked is set.
     */
    private ArrayList<ContentItem> categoryItems;

    //json data
    private JSONObject itemJson;
    /**
     * The cache key for JsonFileReader and JsonLoadTask; parameter is the value passed to the
     * task's execute.
     */
    private String uuid;
    private String parameter;
    private String title;
    /**
     * When 0, buildItems groups items into sections or categories. Any other value shows items
     * flat, and the category template then filters them by this fragment's title.
     */
    private int type;

    /**
     * Every built item in order: the optional header, section headers, then contacts. It is also
     * handed to the adapter alongside displayItems.
     */
    private ArrayList<ContentItem> allItems;

    //view bindings
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ThemeColors theme;
    private FrameLayout searchContainer;
    private EditText searchField;
    private ApptitanIconView searchButton;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Replaced by the meta's "template" value in applyMeta. "list" enables sorting and section
     * headers, and "category" enables the category view.
     */
    private String template = "list";
    /**
     * Restored from the arguments in onCreateView and reapplied to each new adapter in populate.
     */
    private String filterText = "";
    private boolean categoryClicked = false;

    private TitanApp app;
    /**
     * Set once any server response arrives. After that, a missing cache still builds an empty list
     * instead of leaving the loading indicator up.
     */
    private boolean loaded;
    /**
     * Recomputed in buildItems from meta.header_image.src. It affects the placeholder rule in
     * populate and is passed to the adapter.
     */
    private boolean hasHeader = true;

    /**
     * The category JSON travels as a string in the Bundle, and onCreate parses it again.
     */
    public static ContactListFragment newInstance(String title, JSONObject categoryItem, int type, boolean categoryWasClicked) {
        ContactListFragment fragment = new ContactListFragment();
        Bundle args = new Bundle();
        args.putString("fragTitle", title);
        args.putString("itemJsonObject", categoryItem.toString());
        args.putInt("type", type);
        args.putBoolean("categorywasclicked", categoryWasClicked);
        fragment.setArguments(args);
        return fragment;
    }
    public ContactListFragment() {
        //default
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If this JSON fails to parse, itemJson, uuid and parameter stay null.
            String itemAsString = getArguments().getString("itemJsonObject");
            try {
                itemJson = new JSONObject(itemAsString);
                uuid = itemJson.optString("uuid");
                parameter = itemJson.optString("parameter");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            title = getArguments().getString("fragTitle");
            type = getArguments().getInt("type");
            categoryClicked = getArguments().getBoolean("categorywasclicked");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View parent = inflater.inflate(R.layout.fragment_module_contact, container, false);
        app = TitanApp.getInstance();
        // A new decoration is added on each onCreateView.
        recyclerView = (RecyclerView)parent.findViewById(R.id.contact_module_list_view);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        ItemSpacingDecoration pad = new ItemSpacingDecoration(getActivity());
        recyclerView.addItemDecoration(pad);
        theme = app.getThemeColors();

        // The search watcher stores its text in the arguments, so a recreated view picks up the
        // previous search.
        filterText = getArguments().getString("filter_string");

        bindViews(parent);

        refreshLayout = (SwipeRefreshLayout)parent.findViewById(R.id.ptr_layout);
        // A manual refresh passes true, so the loader resets the cache, unlike the load started in
        // onResume.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchFromServer(true);
            }
        });

        // The indicator stays visible until populate hides it, which happens only after items are
        // built from the cache or from the server.
        LoadingIndicator.show(app.getActivity());

        try {
            // getJSONObject throws rather than returning null when "meta" is missing, so that case
            // ends in the catch and the defaults for template and search stay in place.
            JSONObject meta = itemJson.getJSONObject("meta");
            if (meta != null) {
                applyMeta(meta);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An existing cache gives an immediate list before the server load begun in onResume
        // finishes.
        loadFromCache();

        return parent;
    }

    @Override
    public void onResume() {
        super.onResume();

        String modifiedTitle = title;
        // This title acts as a marker for the general category and is replaced by a localised
        // label.
        if (modifiedTitle.equals("general_category")) {
            modifiedTitle = getString(R.string.contact_general_categoty);
        }
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(modifiedTitle);

        // Runs on every resume, so returning to the screen always reloads from the server.
        fetchFromServer(false);
    }

    private void bindViews(View parent) {
        searchContainer = (FrameLayout)parent.findViewById(R.id.contact_module_search_container);
        searchField = (EditText)parent.findViewById(R.id.contact_module_search_edittext);
        searchButton = (ApptitanIconView)parent.findViewById(R.id.contact_module_search_button);
        setupSearch();
    }

    private void applyMeta(JSONObject modulMeta) {
        // optString returns an empty string when the key is missing, so template then matches
        // neither "list" nor "category".
        template = modulMeta.optString("template");
        boolean disableSearch = modulMeta.optBoolean("disable_search", false);

        if (!disableSearch) {
            searchContainer.setVisibility(View.VISIBLE);
        } else {
            searchContainer.setVisibility(View.GONE);
        }
    }

    private void setupSearch() {
        // View.setBackground only exists from API 16, so older devices use the older setter with
        // the same drawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            searchContainer.setBackgroundDrawable(new ColorDrawable(theme.getBackgroundColor()));
        } else {
            searchContainer.setBackground(new ColorDrawable(theme.getBackgroundColor()));
        }

        // Each change filters the adapter's data and saves the text, so a later rebuild in
        // populate can reapply it.
        searchField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
               if (!s.equals("")) {
                   getArguments().putString("filter_string", s.toString());
                   ((Filterable)recyclerView.getAdapter()).getFilter().filter(s);
               }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

       searchButton.setTextColor(app.getResources().getColor(R.color.white));
       searchField.setTextColor(app.getResources().getColor(R.color.white));
       searchField.setHintTextColor(app.getResources().getColor(R.color.white));

        // Clears the filter, the saved text and the field, then redraws the list.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Filterable) recyclerView.getAdapter()).getFilter().filter("");
                getArguments().putString("filter_string", "");
                searchField.setText("");
                recyclerView.getAdapter().notifyDataSetChanged();

            }
        });
    }

    /**
     * A null cache builds an empty list only after a server response. Before that nothing is built
     * and the loading indicator stays up.
     */
    private void loadFromCache() {

        JsonFileReader fileReader = new JsonFileReader();
        JSONArray cache = fileReader.readArray(uuid);

        if (cache != null) {
            buildItems(cache);
        } else if (loaded) {
            buildItems(null);
        }
    }

    private void fetchFromServer(boolean resetCache) {
        refreshLayout.setRefreshing(true);
        // The loader is given the uuid so it can cache under the same key that loadFromCache
        // reads, and it reports back through onContentLoaded.
        JsonLoadTask providerTask = new JsonLoadTask(app, uuid, resetCache);
        providerTask.listener = this;
        providerTask.execute(parameter);
    }

    @Override
    public void onContentLoaded(JSONArray content) {
        loaded = true;

        // A null response stops the refresh spinner and falls back to the cache. loaded is already
        // true, so even a missing cache produces an empty list.
        if (content != null) {
                buildItems(content);
        } else {
            //Stops pull2refresh animation
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }

            //loads content from cache
            loadFromCache();

        }
    }

    @Override
    public void onContentLoaded(JSONObject meta) {

    }

    private void buildItems(JSONArray contentJson) {
        allItems = new ArrayList<>();
        categoryItems = new ArrayList<ContentItem>();
        displayItems = new ArrayList<ContentItem>();
        List<String> categories = new ArrayList<String>();


        // The header comes from the module meta, not from the loaded content. It needs a
        // header_image with a src, and it goes into both lists so that both views start with it.
        JSONObject meta = itemJson.optJSONObject("meta");

        if ((meta != null) && (meta.optJSONObject("header_image") != null)) {
            JSONObject headerImage = meta.optJSONObject("header_image");

            if (headerImage.optString("src", null) != null) {
                hasHeader = true;
                ContentItem header = new ContentItem(meta, 1);
                allItems.add(header);
                categoryItems.add(new ContentItem(meta, 1));
            } else {
                hasHeader = false;
            }
        } else {
           hasHeader = false;
        }

        JSONObject item;

        //to check if category title exist
        String catTitle = "";

        // A null array, as passed from loadFromCache, leaves only the header and lets populate add
        // placeholders.
        if (contentJson != null) {
            for (int i = 0;i < contentJson.length();i++) {

                item = contentJson.optJSONObject(i);
                ContentItem contentItem = new ContentItem(item, 1);

                // With grouping, an item in the list template whose category title differs from
                // the previous one first gets a section item. For example, categories A, A, B give
                // section A, A, A, section B, B. Items that start no section add their category
                // title to categoryItems once per distinct title.
                boolean hasSectionHeader = type == 0;

                if (hasSectionHeader) {

                    //add a section header when the category title changes
                    if (template.equals("list") && (item.optJSONObject("category") != null) && (!catTitle.equals(item.optJSONObject("category").optString("title")))) {
                        ContentItem sectionItem = new ContentItem(item, 2);
                        allItems.add(sectionItem);
                        catTitle = item.optJSONObject("category").optString("title");
                    } else {

                        String categoryTitle = contentItem.getCategoryTitle();
                        if (!categories.contains(categoryTitle)) {
                            categories.add(categoryTitle);
                            ContentItem categoryItem = new ContentItem(item, 0);
                            categoryItems.add(categoryItem);
                        }
                    }

                    // The contact is always added after any section item, so each section precedes
                    // its first member.
                    allItems.add(contentItem);

                } else {
                    // Without grouping, the category template keeps only items whose category
                    // title equals this fragment's title. Other templates keep everything.
                    if (template.equals("category")) {
                        if (contentItem.getCategoryTitle().equals(title)) {
                            allItems.add(contentItem);
                        }
                    } else {
                        allItems.add(contentItem);
                    }
                }
            }
        }

        populate();

    }

    private void populate() {
        // These guards give empty lists when populate runs before buildItems has created them.
        if (allItems == null) {
            allItems = new ArrayList<ContentItem>();
        }
        if (categoryItems == null) {
            categoryItems = new ArrayList<ContentItem>();
        }

        // The category view is used only when at least one category was collected. Otherwise the
        // sorted flat list is shown.
        if ((template != null) && template.equals("category") && (!categoryItems.isEmpty())) {
            displayItems = categoryItems;
        } else {
            sortItems(allItems);
            displayItems = allItems;
        }

        // This overrides the choice above and shows allItems. In the category template that list
        // is not sorted.
        if (categoryClicked) {
            displayItems = allItems;
        }

        // An empty list gets one placeholder item. When displayItems is allItems, this also makes
        // allItems non-empty, so the next check does not add a second placeholder unless a header
        // is present.
        if (displayItems.size() == 0) {
            displayItems.add(new ContentItem(null, 0));
        }
        // A list that holds only the header also gets a placeholder after the header. For example,
        // with hasHeader true and no contacts, allItems becomes header plus placeholder.
        if ((allItems.size() == 0) || (hasHeader && (allItems.size() == 1))) {
            allItems.add(new ContentItem(null, 0));
        }

        // A new adapter is built on every populate, so any active filter has to be applied again
        // below.
        ContactListAdapter adapter = new ContactListAdapter(app, R.layout.item_module_contact_list, displayItems, allItems,
                hasHeader, itemJson);
        recyclerView.setAdapter(adapter);

        // The saved search text is reapplied so a reload does not drop the user's current filter.
        if ((filterText != null) && (!filterText.equals(""))) {
            ((Filterable)recyclerView.getAdapter()).getFilter().filter(filterText);
        }

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        LoadingIndicator.hide();

    }

    /**
     * Orders items in ascending order of category weight.
     */
    private class ContactComparator implements Comparator {
        @Override
        public int compare(Object a, Object b) {
            ContentItem ca = (ContentItem)a;
            ContentItem cb = (ContentItem)b;
            return compareItems(ca, cb);
        }

        public int compareItems(ContentItem a, ContentItem b) {
            // The difference of the two weights gives the sign that Comparator expects.
            return a.getCategoryWeight() - b.getCategoryWeight();
        }
    }

    private void sortItems (ArrayList<ContentItem> listToSort) {
        // Only the list template is sorted. Collections.sort is stable, so items with equal
        // weights keep their built order.
        if (template.equals("list")) {
            Collections.sort(listToSort, new ContactComparator());
        }
    }
}
