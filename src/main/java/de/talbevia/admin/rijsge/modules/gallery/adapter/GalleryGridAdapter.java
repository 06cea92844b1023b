/*
 * Supplies grid cells for a list of GalleryImage entries. The same list is handed to the
 * ArrayAdapter base, which supplies the count and the item lookup, and is also kept in items so
 * getView can fetch the entry for a position. For each cell getView inflates the cell layout,
 * finds its TitanImageView, builds a thumbnail URL from the entry's src through ImageUrlBuilder
 * and loads it center-cropped.
 */
package de.talbevia.admin.rijsge.modules.gallery.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.facebook.drawee.drawable.ScalingUtils;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.modules.gallery.model.GalleryImage;
import de.talbevia.admin.rijsge.services.ImageUrlBuilder;
import de.talbevia.admin.rijsge.uielements.titanList.TitanImageView;
import de.opwoco.android.toolbox.media.image.model.ImageSize;

import java.util.List;

public class GalleryGridAdapter extends ArrayAdapter<GalleryImage> {

    /**
     * Data set.
     */
    private List<GalleryImage> items;

    /**
     * Custom Constructor.
     */
    public GalleryGridAdapter(Context context, int resource, List<GalleryImage> items) {
        super(context, resource, items);
        this.items = items;
    }

    /**
     * Define how the items should look.
     */
    @Override
    @SuppressLint("NewApi")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();

        // get the item
        GalleryImage item = items.get(position);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Every call inflates a new cell and replaces whatever convertView was passed in. No
        // parent is given, so the cell is not attached here; the returned view is what the grid
        // shows.
        convertView = inflater.inflate(R.layout.item_module_gallery_gridview, null);

        // assign ui references
        holder.image = (TitanImageView) convertView.findViewById(R.id.module_gallery_detail_item_imageview);

        // build image url
        String thumbnailUrl = ImageUrlBuilder.buildUrl(item.getSrc(), ImageSize.THUMBNAIL);

        // assign image
        holder.image
                .load(thumbnailUrl)
                .scaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .show();

        // create viewHolder
        convertView.setTag(holder);

        return convertView;
    }

    /**
     * ViewHolder
     */
    private class ViewHolder {
        TitanImageView image;
    }
}
