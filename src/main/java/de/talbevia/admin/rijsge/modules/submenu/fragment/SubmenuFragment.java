package de.talbevia.admin.rijsge.modules.submenu.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.services.LoadingIndicator;
import de.talbevia.admin.rijsge.dashboard.DashboardItem;
import de.talbevia.admin.rijsge.modules.submenu.viewholder.SubmenuViewholder;
import de.talbevia.admin.rijsge.uielements.ItemSpacingDecoration;
import de.talbevia.admin.rijsge.uielements.titanList.ListItem;
import de.talbevia.admin.rijsge.uielements.titanList.TitanListAdapter;
import de.talbevia.admin.rijsge.uielements.titanList.ViewHolderInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for displaying a submenu.
 */
public class SubmenuFragment extends Fragment {
    /** The titanapp instance. */
    private TitanApp app;
    /** The main json object. */
    private JSONObject item;
    /** The listview for the submenu. */
    private RecyclerView list;
    /** The list layout manager. */
    private RecyclerView.LayoutManager layoutManager;
    /** The item data for the list. */
    private List<ListItem> items;
    /** The title for the list. */
    private String title;
    /** Boolean to indicate whether it is a standard submenu or the more tab. */
    private boolean isMoreTab;
    /** The adapter for the list. */
    private TitanListAdapter adapter;

    /** Indicator if the submenu includes a header image. */
    private boolean hasHeaderImage = false;

    /**
     * Creating a new instance.
     * @param fragTitle The title for the fragment.
     * @param data The json object for the menu.
     * @param isMoreTab Indicates that it is the more tab.
     * @return The new instance of the fragment.
     */
    public static SubmenuFragment newInstance(
            String fragTitle,
            JSONObject data,
            boolean isMoreTab) {

        // Create new instance
        SubmenuFragment subFragment = new SubmenuFragment();

        // Add arguments to the bundle
        Bundle args = new Bundle();
        args.putString("fragTitle", fragTitle);
        // The JSON goes in as a string because a Bundle cannot hold a JSONObject directly.
        args.putString("itemJsonObject", data.toString());
        args.putBoolean("isMoreTab", isMoreTab);
        subFragment.setArguments(args);

        return subFragment;
    }

    /**
     * Triggers on configuration change.
     * @param newConfig The new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // does nothing
    }

    /**
     * On creation of the fragment.
     * @param savedInstanceState The saved instance states.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Get arguments
            String itemJson = getArguments().getString("itemJsonObject");
            try {
                // If parsing fails, item stays null, and loadHeaderImage and buildItems read from
                // it.
                this.item = new JSONObject(itemJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            this.isMoreTab = getArguments().getBoolean("isMoreTab");
            this.title = getArguments().getString("fragTitle");

            // For the more tab, the passed title is always replaced by the fixed resource string.
            if (this.isMoreTab) {
                // Change the page's title
                this.title = this.getActivity().getResources().getString(R.string.tab_more_title);
            }
        }

        // The list is created here so it exists before the view is built, and buildItems later
        // replaces it.
        this.items = new ArrayList<>();
        setRetainInstance(true);
    }

    /**
     * The main method for the creation of the view.
     * @param inflater The inflater for the view.
     * @param container The container.
     * @param savedInstanceState The saved instance state.
     * @return The new view for the fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The main view
        View view = inflater.inflate(R.layout.fragment_module_submenu, container, false);
        // Get application instance
        this.app = TitanApp.getInstance();

        LoadingIndicator.show(this.app.getActivity());

        // Get the listview for this fragment
        list = (RecyclerView) view.findViewById(R.id.sub_module_list_view);

        // Set object
        this.layoutManager = new LinearLayoutManager(this.getActivity());
        this.list.setLayoutManager(this.layoutManager);

        // Improves performance by indicating the system that changes in content do not alter the layout size of the RecyclerView.
        this.list.setHasFixedSize(true);

        // Set divider decorator
        ItemSpacingDecoration divider = new ItemSpacingDecoration(this.getActivity());
        this.list.addItemDecoration(divider);

        // Create adapter
        this.adapter = new TitanListAdapter();
        // Setting the related viewholder.
        this.adapter.setViewHolderInfos(
                new ViewHolderInfo[]{
                        new ViewHolderInfo(
                                SubmenuViewholder.class,
                                R.layout.viewholder_submenu_list,
                                1 // type
                        )
                }
        );

        // Load header image
        this.loadHeaderImage();

        // Create the list popuate the items
        this.populateList();

        return view;
    }

    /**
     * Trigger for the resuming mode.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Set a new title
        ((MainActivity) this.getActivity()).getSupportActionBar().setTitle(title);
    }

    /**
     * Sets the header image if available.
     */
    private void loadHeaderImage() {
        // by default header image is disabled
        this.hasHeaderImage = false;

        // Check for meta infos
        String headerImageUrl = null;
        // The header image is optional and comes only from meta.header_image.src.
        JSONObject meta = this.item.optJSONObject("meta");
        if (meta != null && meta.optJSONObject("header_image") != null) {
            headerImageUrl = meta.optJSONObject("header_image").optString("src", null);

            // When there is no header image, null is handed to the adapter, which clears any
            // header URL it held.
            if (headerImageUrl != null) {
                // There is a header image available
                this.hasHeaderImage = true;
            }
        }

        // Pass the header image url to the adapter
        this.adapter.setHeaderImageId(headerImageUrl);
    }

    /**
     * Builds the entries for the list.
     */
    private void buildItems() {
        // Clear current entries
        List<DashboardItem> dashboardItems = new ArrayList<>();

        // A normal submenu lists its own JSON children, while the more tab lists the app's
        // dashboard items instead.
        if (!this.isMoreTab) {
            // Get elements of dashboard modules
            JSONArray children = this.item.optJSONArray("children");
            if (children != null) {
                // Create the entries for the children
                for (int i = 0; i < children.length(); i++) {
                    // Each child's module type is looked up by its "type" field.
                    JSONObject jsonChild = children.optJSONObject(i);
                    dashboardItems.add(
                            new DashboardItem(
                                    jsonChild,
                                    this.app.getModuleFactory().parseModuleType(jsonChild.optString("type")),
                                    false
                            )
                    );
                }
            }
        } else {
            // get the dashboard items for the more navigation tab from the app
            dashboardItems = this.app.getDashboardItems();
        }

        // Create new instance for dashboard items
        this.items = new ArrayList<>();

        // Add items to the adapter
        for (DashboardItem dashboardItem: dashboardItems) {
            // Type 1 must match the type in the ViewHolderInfo registered in the view creation, or
            // the adapter has no view holder for these rows.
            this.items.add(new ListItem(dashboardItem, 1));
        }

        // An empty menu still shows one placeholder row rather than an empty list.
        if (this.items.size() == 0) {
            // Add empty elemnt
            this.items.add(new ListItem(true));
        }
    }

    /**
     * Populates the items to the list.
     */
    private void populateList() {
        // build the items for the list
        this.buildItems();

        if (hasHeaderImage) {
            // add a null object for header image
            this.items.add(0, null);
        }

        // Set items to list
        this.adapter.setItems(this.items);

        // Set the adapter to the list
        this.list.setAdapter(this.adapter);

        // This ends the loading indicator shown during view creation, once the adapter has its
        // items.
        LoadingIndicator.hide();
    }
}
