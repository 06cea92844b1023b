package de.talbevia.admin.rijsge.modules.voucher.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.drawable.ScalingUtils;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.services.ImageUrlBuilder;
import de.talbevia.admin.rijsge.transition.TransitionMode;
import de.talbevia.admin.rijsge.modules.voucher.fragment.VoucherDetailFragment;
import de.talbevia.admin.rijsge.modules.voucher.model.Voucher;
import de.talbevia.admin.rijsge.modules.voucher.prefs.VoucherPrefs;
import de.talbevia.admin.rijsge.uielements.ApptitanTextView;
import de.talbevia.admin.rijsge.uielements.titanList.TitanImageView;
import de.opwoco.android.toolbox.media.image.model.ImageSize;

/**
 * The viewholder for the voucher list.
 */
public class VoucherViewHolder extends RecyclerView.ViewHolder {
    /** The overlay shown for a devalued voucher */
    LinearLayout devaluedScreen;

    /** The image view */
    TitanImageView image;

    /** The label for the voucher title */
    ApptitanTextView title;

    /** The label for the voucher validity dates */
    ApptitanTextView status;

    /** The item shown */
    public Voucher item;

    /**
     * Creates a new instance with the passed view.
     * @param v The view.
     */
    public VoucherViewHolder(LinearLayout v) {
        // Holders are reused for different vouchers, so bind() sets every view's state on each
        // call.
        super(v);

        // Sets the listener
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is read when the click happens, so a reused holder opens whichever
                // voucher it was last bound to.
                Voucher voucher = VoucherViewHolder.this.item;
                // Only open the details if there is json data
                if (voucher.getJson() != null) {
                    // The detail fragment gets the voucher's title and its JSON, and it replaces
                    // the current content with a back stack entry, so Back returns to this list.
                    VoucherDetailFragment fragment = VoucherDetailFragment.newInstance(voucher.getTitle(), voucher.getJson());

                    TitanApp.getInstance().getActivity().showFragment(fragment, TransitionMode.REPLACE_WITH_BACKSTACK);
                }
            }
        });

        this.image = (TitanImageView) v.findViewById(R.id.voucher_image_view);
        // Getting the devalued overlay.
        this.devaluedScreen = (LinearLayout) v.findViewById(R.id.voucher_devalued_screen);
        this.title = (ApptitanTextView) v.findViewById(R.id.voucher_title);
        this.status = (ApptitanTextView) v.findViewById(R.id.voucher_status);
    }

    /**
     * Binds view items with it's datasource.
     */
    public void bind() {
        // Setting the voucher title
        this.title.setString(this.item.getTitle());

        // Display the devalued overlay
        if (VoucherPrefs.isVoided(this.item.getUuid())) {
            // Both branches set visibility so an overlay from a previously bound voided voucher is
            // not left on a reused row.
            this.devaluedScreen.setVisibility(View.VISIBLE);
        } else {
            this.devaluedScreen.setVisibility(View.GONE);
        }

        // Setting valid from and until Date sentences
        String validFrom = this.item.getValidFrom();
        String validUntil = this.item.getValidUntil();

        // With no dates at all, the status line is hidden instead of showing only the prefix.
        if (validFrom == null && validUntil == null) {
            // Both are null
            this.status.setVisibility(View.GONE);
        } else {
            // For a from date A and an until date B, the text is prefix + "A " + separator + "B".
            // With only A it is prefix + "A ". With only B it is prefix + separator + "B".
            String dateText = TitanApp.getInstance().getString(R.string.voucher_date_prefix);

            if (validFrom != null) {
                // There is a from date
                dateText += validFrom + " ";
            }

            if (validUntil != null) {
                // There is an until date
                dateText += TitanApp.getInstance().getString(R.string.voucher_date_seperator) + validUntil;
            }

            this.status.setText(dateText);
            // This is set visible again because a reused row may have been hidden for a voucher
            // without dates.
            this.status.setVisibility(View.VISIBLE);
        }

        // Set the image
        if (this.item.getImage() == null) {
            // The image is hidden when there is none, so a reused row does not keep the previous
            // voucher's picture.
            this.image.setVisibility(View.GONE);
        } else {
            this.image.setVisibility(View.VISIBLE);

            // Build the scaled image url
            String imageUrl = ImageUrlBuilder.buildUrl(this.item.getImage(), ImageSize.SCALE_TO_WIDTH);
            this.image.load(imageUrl).scaleType(ScalingUtils.ScaleType.FIT_CENTER).show();
        }
    }

    /**
     * Sets the item.
     * @param item The item.
     */
    public void setItem(Voucher item) {
        this.item = item;
    }
}
