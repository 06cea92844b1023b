/*
 * Shows one gallery image at full width with its description, as a single page of the detail
 * pager. newInstance stores the image's src, description and sharing flag in the fragment's
 * arguments, onCreate reads them back, and onCreateView builds the view from them. Tapping the
 * image toggles the activity's action bar. A share button, shown only when sharing is allowed,
 * hands the displayed bitmap to LinkOpener.
 */
package de.talbevia.admin.rijsge.modules.gallery.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.modules.gallery.model.GalleryImage2;
import de.talbevia.admin.rijsge.services.ImageUrlBuilder;
import de.talbevia.admin.rijsge.services.LinkOpener;
import de.talbevia.admin.rijsge.services.LoadingIndicator;
import de.talbevia.admin.rijsge.uielements.ApptitanTextView;
import de.talbevia.admin.rijsge.uielements.titanList.TitanImageView;
import de.opwoco.android.toolbox.media.image.model.ImageSize;

public class GalleryDetailPageFragment extends Fragment {

    /**
     * Image data.
     */
    private String imageSrc;
    private String description;
    private boolean sharingAllowed;

    // --------------------------------------------
    // --- Lifecycle --------------------
    // --------------------------------------------

    /**
     * Static Constructor.
     */
    public static GalleryDetailPageFragment newInstance(GalleryImage2 image) {
        GalleryDetailPageFragment fragment = new GalleryDetailPageFragment();

        // Set the bundleExtras
        Bundle args = new Bundle();
        // The values go into arguments rather than fields because the framework keeps a fragment's
        // arguments and gives them back when it recreates the fragment, which plain fields would
        // not survive.
        args.putString("imagesrc", image.getSrc());
        args.putString("imagedescription", image.getDescription());
        args.putBoolean("sharingallowed", image.isSharingAllowed());
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, sharingAllowed stays false so the share button is hidden, while
        // imageSrc and description stay null.
        if (getArguments() != null) {
            this.imageSrc = getArguments().getString("imagesrc");
            this.description = getArguments().getString("imagedescription");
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
        View mainView = inflater.inflate(R.layout.fragment_module_gallery_detail_page, container, false);

        // assign UI references
        final TitanImageView imageView = (TitanImageView) mainView.findViewById(R.id.module_gallery_detail_page_imageview);
        ApptitanTextView descriptionView = (ApptitanTextView) mainView.findViewById(R.id.module_gallery_detail_page_description_textview);

        // assign description
        descriptionView.setString(description);

        // build source url
        String sourceUrl = ImageUrlBuilder.buildUrl(imageSrc, ImageSize.SCALE_TO_WIDTH);

        /// assign image
        imageView
                .load(sourceUrl)
                .scaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .show();

        // toggle toolbar visibility
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap reads the action bar's current state, so the toggle stays correct even
                // if another screen showed or hid the bar in the meantime.
                if(((MainActivity) getActivity()).getSupportActionBar().isShowing()) {
                    ((MainActivity) getActivity()).getSupportActionBar().hide();
                } else {
                    ((MainActivity) getActivity()).getSupportActionBar().show();
                }
            }
        });

        // assign sharing button and click event
        final View shareButton = mainView.findViewById(R.id.gallery_share_button);

        // Visibility is set in both branches, so the button follows the flag whatever the layout's
        // default is.
        if (sharingAllowed) {
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setOnClickListener(new View.OnClickListener() {
                // The click shows the loading indicator before sharing; the indicator is hidden in
                // onResume, not in this handler.
                @Override
                public void onClick(View v) {
                    // indicate loading
                    LoadingIndicator.show(TitanApp.getInstance().getActivity());

                    //get Bitmap from Imageview
                    Bitmap bitmap = imageView.getBitmap();

                    // start share intent for text and bitmap
                    new LinkOpener()
                            .share(getActivity(), bitmap, null, null);
                }
            });
        } else {
            shareButton.setVisibility(View.GONE);
        }

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the indicator shown by a share click is cleared once this
        // fragment resumes, for example after the user returns from sharing.
        LoadingIndicator.hide();
    }
}
