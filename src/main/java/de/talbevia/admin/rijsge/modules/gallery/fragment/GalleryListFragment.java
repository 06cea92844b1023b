/*
 * Shows a gallery module as either a list of albums or, when a single album is loaded, a grid of
 * that album's images. onCreateView binds whatever JsonFileReader has cached under the item's
 * uuid. onResume and both pull-to-refresh layouts start a JsonLoadTask, and its result returns
 * through onContentLoaded. showItems turns a JSON array plus the item's meta into GalleryItem
 * rows, and refreshViews chooses grid or list, builds the matching adapter and stops the spinners.
 * The loaded flag links the cache and backend paths, because the empty placeholder and grid mode
 * both depend on it.
 */
package de.talbevia.admin.rijsge.modules.gallery.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.config.JsonFileReader;
import de.talbevia.admin.rijsge.modules.gallery.adapter.GalleryGridAdapter;
import de.talbevia.admin.rijsge.modules.gallery.adapter.GalleryRecyclerAdapter;
import de.talbevia.admin.rijsge.modules.gallery.model.GalleryImage;
import de.talbevia.admin.rijsge.modules.gallery.model.GalleryItem;
import de.talbevia.admin.rijsge.services.JsonLoadTask;
import de.talbevia.admin.rijsge.services.LoadingIndicator;
import de.talbevia.admin.rijsge.transition.TransitionMode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryListFragment
        extends Fragment
        implements JsonLoadTask.ContentLoadListener {

    /**
     * Both refresh layouts are switched together everywhere, and refreshViews makes just one of
     * them visible.
     */
    private SwipeRefreshLayout pullRefreshList;
    private SwipeRefreshLayout pullRefreshGrid;
    private GridView gridView;

    private List<GalleryImage> galleryImages;

    private static final String KEY_ITEM_JSON = "itemJsonObject";

    private static final String KEY_UUID = "fraguuid";

    private static final String KEY_FRAG_TITLE = "fragTitle";

    private TitanApp app;

    private RecyclerView recyclerView;

    private RecyclerView.LayoutManager layoutManager;

    /**
     * Set when meta has a header_image with a src; it is passed to the list adapter, and the
     * header row then sits at index 0.
     */
    private boolean hasHeaderImage;

    /**
     * The raw images array of the grid's album, passed whole to the detail fragment when an image
     * is tapped.
     */
    private JSONArray images;

    private JSONObject itemJson;

    private JSONObject meta;

    private List<GalleryItem> galleryItems;

    private String uuid;

    private String title;

    private boolean sharingEnabled;

    private String parameter;

    /**
     * Set by the first backend reply, whether or not it succeeded; until then an empty cache shows
     * nothing and grid mode is never chosen.
     */
    private boolean loaded = false;

    public GalleryListFragment() {
    }

    public static GalleryListFragment newInstance(String title, JSONObject json) {
        GalleryListFragment fragment = new GalleryListFragment();
        Bundle args = new Bundle();
        args.putString(KEY_FRAG_TITLE, title);
        args.putString(KEY_ITEM_JSON, json.toString());
        args.putString(KEY_UUID, json.optString("uuid"));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the stored string does not parse, the stack trace is printed and itemJson, uuid and
        // parameter stay null.
        if (getArguments() != null) {
            String jsonObject = getArguments().getString(KEY_ITEM_JSON);
            try {
                itemJson = new JSONObject(jsonObject);
                uuid = itemJson.optString("uuid");
                parameter = itemJson.optString("parameter");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            title = getArguments().getString(KEY_FRAG_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up here, so requestData and loadData, which touch them, can only run
        // after this; the indicator shown below stays up until refreshViews hides it.
        View rootView = inflater.inflate(R.layout.fragment_module_gallery_list, container, false);
        app = TitanApp.getInstance();

        /* Initialize our RecyclerView and its manager */
        recyclerView = (RecyclerView) rootView.findViewById(R.id.gallery_module_list_view);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        /* Initialize GridView */
        gridView = (GridView) rootView.findViewById(R.id.module_gallery_gridview);

        pullRefreshList = (SwipeRefreshLayout) rootView.findViewById(R.id.ptr_layout_list);

        /* Initialize SwipeRefreshListener */
        pullRefreshList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData(true);
            }
        });

        pullRefreshGrid = (SwipeRefreshLayout) rootView.findViewById(R.id.ptr_layout_grid);

        pullRefreshGrid.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData(true);
            }
        });

        /* Show loading spinner */
        LoadingIndicator.show(app.getActivity());

        /* Bind items to adapter */
        loadData();

        return rootView;
    }

    @Override
    public void onResume() {
        // Each resume starts a non-forced backend load, in addition to the cache shown by
        // onCreateView.
        super.onResume();

        /* Set actionBar title */
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);

        /* Fetch data from the backend */
        requestData(false);
    }

    /**
     * Check if items in the cache and show them
     */
    private void loadData() {
        /* Fetch content from cache */
        JsonFileReader jsonFileReader = new JsonFileReader();
        // readArray returns null when nothing is cached for this uuid. Before the first reply such
        // a miss leaves the views untouched; after it, showItems(null) yields the placeholder row.
        JSONArray cachedArray = jsonFileReader.readArray(uuid);

        /* Bind items if they are present */
        if (cachedArray != null) {
            showItems(cachedArray);
        /* Show an empty entry if nothing is cached but loading has already finished */
        } else if (loaded) {
            showItems(null);
        }
    }

    /**
     * Fetch content from the backend
     */
    private void requestData(boolean pullToRefresh) {
        /* Show loading spinner */
        pullRefreshList.setRefreshing(true);
        pullRefreshGrid.setRefreshing(true);

        /* Load items from the backend */
        JsonLoadTask jsonLoadTask = new JsonLoadTask(app, uuid, pullToRefresh);
        jsonLoadTask.listener = this;
        jsonLoadTask.execute(parameter);
    }

    /**
     * Render items to view
     */
    private void showItems(JSONArray array) {
        galleryItems = new ArrayList<>();
        hasHeaderImage = false;
        sharingEnabled = false;
        meta = itemJson.optJSONObject("meta");

        if (meta != null) {
            // opt returns null only for a missing key, so any value under sharing, even false or
            // JSON null, enables sharing.
            if (meta.opt("sharing") != null) {
                sharingEnabled = true;
            }

            // Only a header_image object with a src counts.
            if (meta.optJSONObject("header_image") != null && app.hasText(meta.optJSONObject("header_image").optString("src"))) {
                hasHeaderImage = true;
                // The header row is built from meta itself and always sits at index 0, ahead of
                // the album rows.
                galleryItems.add(new GalleryItem(meta, sharingEnabled));
            }
        }

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                galleryItems.add(new GalleryItem(json, sharingEnabled));
            }
        }

        // With no header and no albums, a single row with null JSON is added so the list is never
        // empty; its null JSON keeps refreshViews out of grid mode.
        if (galleryItems.size() == 0 ) {
            galleryItems.add(new GalleryItem(null, sharingEnabled));
        }
        refreshViews();
    }

    /**
     * Refresh the view to show new data
     */
    private void refreshViews() {
        /* Check if its a GridView */
        if (galleryItems.size() == 1 && galleryItems.get(0).getJson() != null && loaded) {

            // Grid mode needs exactly one row, carrying JSON, after a backend reply. For example,
            // a reply with one album and no header gives one row, so its images show as a grid.
            // The same data read from cache before the reply shows as a one-row list until the
            // reply arrives. A header row on its own also passes this test, and its images then
            // come from meta.
            pullRefreshList.setVisibility(View.GONE);
            pullRefreshGrid.setVisibility(View.VISIBLE);

            // Kept in the field rather than a local because the click listener passes the whole
            // array to the detail view.
            images = galleryItems.get(0).getJson().optJSONArray("images");

            galleryImages = new ArrayList<>();
            if (images != null) {
                for (int i = 0; i < images.length(); i++) {
                    JSONObject json = images.optJSONObject(i);
                    galleryImages.add(new GalleryImage(json, sharingEnabled));
                }
            }

            GalleryGridAdapter galleryGridAdapter = new GalleryGridAdapter(app, R.layout.item_module_gallery_gridview, galleryImages);
            gridView.setAdapter(galleryGridAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View v, int position, long itemId) {
                    // position indexes galleryImages, which holds one entry per element of images,
                    // so it lines up with the array passed on; entries whose element was not an
                    // object do nothing on tap.
                    GalleryImage galleryImage = galleryImages.get(position);
                    if (galleryImage.getJson() != null) {
                        GalleryDetailFragment galleryDetailFragment = GalleryDetailFragment.newInstance(title, images, galleryImage.getSrc(), sharingEnabled);
                        ((MainActivity) getActivity()).showFragment(galleryDetailFragment, TransitionMode.REPLACE_WITH_BACKSTACK);
                    }
                }
            });
        /* The GalleryItems are respresented by a list */
        } else {

            pullRefreshList.setVisibility(View.VISIBLE);
            pullRefreshGrid.setVisibility(View.GONE);

            GalleryRecyclerAdapter adapter = new GalleryRecyclerAdapter(app, R.layout.item_module_gallery_list, galleryItems, hasHeaderImage, this.uuid, parameter);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        if (pullRefreshList != null) {
            pullRefreshList.setRefreshing(false);
        }

        if (pullRefreshGrid != null) {
            pullRefreshGrid.setRefreshing(false);
        }

        LoadingIndicator.hide();
    }

    @Override
    public void onContentLoaded(JSONArray contentItems) {
        loaded = true;
        /* Show new data if the download was successful */
        if (contentItems != null) {
            showItems(contentItems);
        /* If an error occurred stop the loading spinner and fall back to the cache */
        } else {
            if (pullRefreshList != null) {
                pullRefreshList.setRefreshing(false);
            }
            if (pullRefreshGrid != null) {
                pullRefreshGrid.setRefreshing(false);
            }
            // With loaded now true, loadData shows the cached array or, if nothing is cached, the
            // placeholder row; in both cases refreshViews hides the loading indicator.
            loadData();
        }
    }

    @Override
    public void onContentLoaded(JSONObject error) {
        /* Nothing to do on load failure */
    }
}
