package de.talbevia.admin.rijsge.modules.gallery.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.modules.gallery.adapter.GalleryGridAdapter;
import de.talbevia.admin.rijsge.modules.gallery.model.GalleryImage;
import de.talbevia.admin.rijsge.services.JsonLoadTask;
import de.talbevia.admin.rijsge.services.LoadingIndicator;
import de.talbevia.admin.rijsge.transition.TransitionMode;
import de.talbevia.admin.rijsge.uielements.ApptitanHeaderGridView;
import de.talbevia.admin.rijsge.uielements.ApptitanTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a gallery's images in a grid with an optional description header and pull-to-refresh.
 */
public class GalleryGridFragment extends Fragment implements JsonLoadTask.ContentLoadListener {

    /**
     * Data list.
     */
    private List<GalleryImage> items;

    /**
     * Source array for the image data.
     */
    private JSONArray images;

    /**
     * Context.
     */
    private Context context;

    /**
     * TitanApp Instance.
     */
    private TitanApp app;

    /**
     * GridView that displays the gallery items.
     */
    private ApptitanHeaderGridView gridView;

    /**
     * Swipe refresh layout that allows pull to refresh within the grid view.
     */
    private SwipeRefreshLayout refreshLayout;

    /**
     * Card that contains the item description. It is displayed above the item list.
     */
    private CardView headerCard;

    /**
     * Text View inside the header card, used to display the gallery item desription.
     */
    private ApptitanTextView headerText;

    /**
     * The full JSON object containing all information about the gallery item that was clicked.
     */
    private JSONObject galleryJson;

    /**
     * The parent fragments title.
     */
    private String fragTitle;

    /**
     * Defines the position of the image in the parent fragment that was clicked to open this fragment.
     * It is used to find this gallery within freshly loaded data.
     */
    private int clickedPosition;

    /**
     * Holds the file uuid of the gallery item that this fragment is showing data for.
     * It is passed to the load task when pull to refresh is triggered.
     */
    private String fileUuid;

    /**
     * The source url that is used to fetch the gallery elements from.
     */
    private String sourceUrl;

    /**
     * The header image source given on creation.
     */
    private String headerImageSrc;


    /**
     * Defines if the image of this gallery can be shared via the message/share intent.
     */
    private boolean sharingAllowed;


    // --------------------------------------------
    // --- Lifecycle --------------------
    // --------------------------------------------

    /**
     * Static Constructor.
     *
     * @param fileUuid         Unique file identifier of the card to build the url.
     * @param fragTitle        The subfragment title.
     * @param galleryJson      JSONObject containing all gallery data.
     */
    public static GalleryGridFragment newInstance(String fileUuid, String sourceUrl, int clickedPosition, String fragTitle, JSONObject galleryJson, String headerImageSrc, boolean sharingAllowed) {
        GalleryGridFragment fragment = new GalleryGridFragment();

        // Set the bundleExtras
        Bundle args = new Bundle();
        args.putString("fragTitle", fragTitle);
        // The gallery is passed as a JSON string; galleryJson must be non-null here or toString
        // throws.
        args.putString("itemJsonObject", galleryJson.toString());
        args.putString("headerimagesrc", headerImageSrc);
        args.putString("fileUuid", fileUuid);
        args.putString("sourceUrl", sourceUrl);
        // This index is later used to pick this gallery out of freshly loaded data.
        args.putInt("clickedItemPosition", clickedPosition);
        args.putBoolean("sharingallowed", sharingAllowed);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // save given json to jsonobject
            String itemJsonString = getArguments().getString("itemJsonObject");

            // try instantiating the json object from the string
            try {
                // On a parse failure galleryJson stays null, and the view creation step would then
                // fail on it.
                this.galleryJson = new JSONObject(itemJsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // store clicked position
            this.clickedPosition = getArguments().getInt("clickedItemPosition");

            // store file uuid
            this.fileUuid = getArguments().getString("fileUuid");

            // store source url
            this.sourceUrl = getArguments().getString("sourceUrl");

            // store title and header image source
            this.fragTitle = getArguments().getString("fragTitle");
            // Stored, but not used.
            this.headerImageSrc = getArguments().getString("headerimagesrc");

            this.sharingAllowed = getArguments().getBoolean("sharingallowed");
        }
    }

    /**
     * Defines the visual representation of this Fragment.
     *
     * @param inflater           LayoutInflater to inflate the layout.
     * @param container          Parent container.
     * @param savedInstanceState Internal
     * @return The view hierachy that this Fragment will show.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate the layout
        View mainView = inflater.inflate(R.layout.fragment_module_gallery_grid, container, false);

        // Set before populateItems, because setupGrid calls hasText on it.
        app = TitanApp.getInstance();


        // instantiate header
        headerCard = (CardView) inflater.inflate(R.layout.apptitan_header_gridview_header, container, false);
        headerText = (ApptitanTextView) headerCard.findViewById(R.id.header_text_view);

        // save context
        context = getActivity();

        // assign ui references
        gridView = (ApptitanHeaderGridView) mainView.findViewById(R.id.module_gallery_gridview);

        // add header to the grid view
        gridView.addHeaderView(headerCard, null, false);

        // get all images
        images = galleryJson.optJSONArray("images");

        // indicate loading
        LoadingIndicator.show(app.getActivity());

        // load items
        populateItems(images);

        // assign the swipe refresh layout and set the refresh listener.
        refreshLayout = (SwipeRefreshLayout) mainView.findViewById(R.id.ptr_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always asks the load task for fresh data.
                loadGallery(true);
            }
        });

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) context).getSupportActionBar().show();
        ((MainActivity) context).getSupportActionBar().setTitle(fragTitle);
    }

    // --------------------------------------------
    // --- Load gallery elements --------------------
    // --------------------------------------------

    /**
     * Populate the grid view items.
     *
     * @param array JSONArray containing gallery items.
     */
    private void populateItems(JSONArray array) {

        // create new item list
        items = new ArrayList<>();

        // load items
        for (int i = 0; i < array.length(); i++) {
            // get current json object
            JSONObject obj = array.optJSONObject(i);

            // add new item to list
            items.add(new GalleryImage(obj, this.sharingAllowed));
        }

        // create adapter
        setupGrid();
    }

    /**
     * Setup the grid view with an adapter and listeners.
     */
    private void setupGrid() {
        // create adapter
        GalleryGridAdapter adapter = new GalleryGridAdapter(context, R.layout.item_module_gallery_gridview, items);

        // add adapter to gridView
        gridView.setAdapter(adapter);

        // check if a textView should be visible and assign string
        String headerDescription = galleryJson.optString("description");
        // The header is added first and removed again when there is no description, so the grid
        // only keeps it when there is text.
        if (app.hasText(headerDescription)) {
            headerText.setText(headerDescription);
        } else {
            // hide header card
            gridView.removeHeaderView(headerCard);
        }

        // define single click action
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position includes header rows, so getItemAtPosition is used to resolve the
                // item rather than indexing the list.
                Log.d("GalleryGrid", "Item: " + position);

                //find the GalleryItem for the clicked id
                GalleryImage clickedItem = (GalleryImage) gridView.getItemAtPosition(position);

                // create new Fragment for Detailview
                GalleryDetailFragment nextFragment = GalleryDetailFragment.newInstance(fragTitle, images, clickedItem.getSrc(), clickedItem.isSharingAllowed());

                // show the detail fragment
                ((MainActivity) context).showFragment(nextFragment, TransitionMode.REPLACE_WITH_BACKSTACK);
            }
        });

        /**
         * Setup list that was pulled to refresh.
         * Indicate loading of content is over.
         */
        if (refreshLayout != null) {
            // refreshLayout is still null on the first setup call, because it is assigned after
            // populateItems.
            refreshLayout.setRefreshing(false);
        }
        // stop loading indicator
        LoadingIndicator.hide();

        Log.d("GalleryGrid", "---- Gallery Data ----");
        Log.d("GalleryGrid", "itemList.size(): " + items.size());
        Log.d("GalleryGrid", "gridView.getCount(): " + gridView.getCount());
        Log.d("GalleryGrid", "gridView.getChildCount()" + gridView.getChildCount());
        Log.d("GalleryGrid", "gridView.getHeaderViewCount()" + gridView.getHeaderViewCount());

    }

    /**
     * Load all gallery data for the corresponding file uuid.
     *
     * @param refresh Passed on to the load task.
     */
    private void loadGallery(boolean refresh) {

        // display indicator
        refreshLayout.setRefreshing(true);

        // implement json load task
        JsonLoadTask loader = new JsonLoadTask(app, fileUuid, refresh);
        // The fragment receives the result through the listener callbacks.
        loader.listener = this;

        //execute json request
        loader.execute(sourceUrl);

    }

    // --------------------------------------------
    // --- ContentLoadListener Interface --------------------
    // --------------------------------------------

    @Override
    public void onContentLoaded(JSONArray json) {
        // check json
        if (json != null) {

            // The item at clickedPosition of the reloaded list is taken as this gallery; when the
            // list has no such index or no "images" array, the exception is printed, the spinner
            // stops and the grid keeps its images.
            try {
                // yes -> repopulate adapter
                JSONObject fragmentObject = json.getJSONObject(clickedPosition);
                images = fragmentObject.getJSONArray("images");
                galleryJson = fragmentObject;
                populateItems(images);
            } catch (JSONException e) {
                e.printStackTrace();
                refreshLayout.setRefreshing(false);
            }

        } else {
            // On a failed load, the spinner stops and the grid is built again from the items
            // already held.
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }


            // set up the grid again with the current items
            setupGrid();
        }

    }

    /**
     * Only gallery results are handled by this fragment.
     */
    @Override
    public void onContentLoaded(JSONObject json) {
        // not used here
    }
}
