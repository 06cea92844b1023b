package de.talbevia.admin.rijsge.modules.voucher.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.drawable.ScalingUtils;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.services.ImageUrlBuilder;
import de.talbevia.admin.rijsge.modules.voucher.model.Voucher;
import de.talbevia.admin.rijsge.uielements.titanList.TitanImageView;
import de.opwoco.android.toolbox.media.image.model.ImageSize;

/**
 * The viewholder for list items, showing the header image in the list.
 */
public class HeaderImageViewHolder extends RecyclerView.ViewHolder {

    /** The imageview for the image */
    TitanImageView image;

    /** The item to be shown */
    public Voucher item;

    /**
     * Creates a new instance with the passed view.
     * @param v The view.
     */
    public HeaderImageViewHolder(LinearLayout v) {
        // Clicks on the header are taken by an empty listener, so tapping the header image does
        // nothing.
        super(v);

        // Sets the listener
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nothing
            }
        });

        // The layout must contain a TitanImageView with this id, or the cast fails.
        this.image = (TitanImageView) v.findViewById(R.id.recycler_header_image);
    }

    /**
     * Binds view items with it's datasource.
     */
    public void bind() {
        // Get image
        String headerImageUrl = this.item.getJson().optJSONObject("header_image").optString("src", null);

        if (headerImageUrl != null) {
            this.image.setVisibility(View.VISIBLE);
            // Build the scaled image url
            headerImageUrl = ImageUrlBuilder.buildUrl(headerImageUrl, ImageSize.SCALE_TO_WIDTH);
            // The URL is rewritten by ImageUrlBuilder for width scaling before it is shown, and
            // the image is fitted centered inside the view.
            this.image.load(headerImageUrl).scaleType(ScalingUtils.ScaleType.FIT_CENTER).show();
        }
    }

    /**
     * Sets the item.
     * @param item The item.
     */
    public void setItem(Voucher item) {
        // This must be called before bind(), which reads the voucher's JSON and expects a
        // "header_image" object in it.
        this.item = item;
    }
}
