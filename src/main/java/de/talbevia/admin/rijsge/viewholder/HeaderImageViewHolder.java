/*
 * Shows an optional header image in a RecyclerView row. bindImage resolves a non-empty image key
 * to a source through the app's default config and loads it fitted to the view, or hides the view
 * when the key is empty or null.
 */
package de.talbevia.admin.rijsge.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.drawee.drawable.ScalingUtils;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.uielements.titanList.TitanImageView;
import de.opwoco.android.lunamas.cache.ImageSourceResolver;
import de.opwoco.android.toolbox.core.util.StringUtils;

public class HeaderImageViewHolder extends RecyclerView.ViewHolder {

    private TitanImageView headerImage;
    private String imageKey;

    public HeaderImageViewHolder(View itemView) {
        super(itemView);

        headerImage = (TitanImageView) itemView.findViewById(R.id.recycler_header_image_titan);
    }

    public void bindImage(String image) {
        this.imageKey = image;

        // Visibility is set in both branches, so a recycled holder never keeps showing the image
        // from its previous row.
        if (StringUtils.isNotEmpty(imageKey)) {
            String src = ImageSourceResolver.resolve(TitanApp.getInstance().getDefaultConfig(), image);
            headerImage.load(src).scaleType(ScalingUtils.ScaleType.FIT_CENTER).show();
            headerImage.setVisibility(View.VISIBLE);
        } else {
            headerImage.setVisibility(View.GONE);
        }

    }

}
