package de.talbevia.admin.rijsge.modules.gallery.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.modules.gallery.adapter.GalleryPagerAdapter;
import de.talbevia.admin.rijsge.modules.gallery.model.GalleryImage2;
import de.talbevia.admin.rijsge.services.LoadingIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows all images of a gallery in a ViewPager, starting at the image that was clicked.
 */
public class GalleryDetailFragment extends Fragment {

    /**
     * TitanApp Instance.
     */
    private TitanApp app;

    /**
     * Data set.
     */
    private List<GalleryImage2> images;

    /**
     * Source array for the image data.
     */
    private JSONArray items;

    /**
     * The position/image to initially display.
     */
    private String clickedImageSrc;

    /**
     * Fragment title.
     */
    private String fragTitle;

    /**
     * Defines if the image of this gallery can be shared via the message/share intent.
     */
    private boolean sharingAllowed;

    /**
     * ViewPager.
     */
    private ViewPager viewPager;

    /**
     * ViewPagerAdapter.
     */
    private GalleryPagerAdapter adapter;

    // --------------------------------------------
    // --- Lifecycle --------------------
    // --------------------------------------------

    /**
     * Static Constructor.
     *
     * @param items        JSONArray containing all gallery items.
     * @param clickedImage Source of the image that was clicked and is to be shown.
     */
    public static GalleryDetailFragment newInstance(String fragTitle, JSONArray items, String clickedImage, boolean sharingAllowed) {
        GalleryDetailFragment fragment = new GalleryDetailFragment();

        // Set the bundleExtras
        Bundle args = new Bundle();
        args.putString("fragTitle", fragTitle);
        // The array is passed as a JSON string, since a Bundle cannot hold a JSONArray directly.
        args.putString("itemJsonArray", items.toString());
        args.putString("clickeditemimagesrc", clickedImage);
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
            String itemString = getArguments().getString("itemJsonArray");

            // try to create a jsonarray from the given string
            try {
                // On a parse failure items stays null and the exception is only printed.
                this.items = new JSONArray(itemString);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            this.fragTitle = getArguments().getString("fragTitle");
            this.clickedImageSrc = getArguments().getString("clickeditemimagesrc");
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
        View mainView = inflater.inflate(R.layout.fragment_module_gallery_detail, container, false);

        // The app must be set before loadImages runs, because it calls hasText on it.
        app = TitanApp.getInstance();
        // Sets the fragment's options menu flag.
        setHasOptionsMenu(true);

        // assign new ADAPTER and set
        viewPager = (ViewPager) mainView.findViewById(R.id.gallery_module_detail_view_pager);

        // load images
        loadImages(items);

        // set current item based on given position
        int pagerPosition = adapter.positionOf(clickedImageSrc);
        // The pager must have an adapter first; positionOf gives 0 when the source is not found.
        viewPager.setCurrentItem(pagerPosition);

        return mainView;
    }

    @Override
    public void onResume() {
        // On resume, the bar is shown again and titled with the gallery title.
        super.onResume();
        ((MainActivity) getActivity()).getSupportActionBar().show();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(fragTitle);
    }

    // --------------------------------------------
    // --- Private Methods --------------------
    // --------------------------------------------

    /**
     * Pre-populate Image data set.
     */
    private void loadImages(JSONArray jsonImages) {
        // indicate loading
        LoadingIndicator.show(getActivity());

        // instantiate new data set array
        images = new ArrayList<>();

        // get all image information
        for( int i = 0; i < jsonImages.length(); i++ ) {

            // get the current image
            JSONObject jsonImage = jsonImages.optJSONObject(i);

            // get source
            String src = jsonImage.optString("src");

            // check for source
            if ( app.hasText(src) ) {
                // get all image information
                String description = jsonImage.optString("description");

                // add image to list
                images.add(new GalleryImage2(src, description, sharingAllowed));
            }
        }

        // set up view pager
        setupPager();
    }

    /**
     * Set up the Pager and it's images.
     */
    private void setupPager() {
        // Pages are managed by this fragment's child manager, so they live and go with its view.
        adapter = new GalleryPagerAdapter(getChildFragmentManager(), images);
        viewPager.setAdapter(adapter);
        // Notifies the adapter after setup so the pager picks up the list.
        adapter.notifyDataSetChanged();

        // stop loading indicator
        LoadingIndicator.hide();
    }
}
