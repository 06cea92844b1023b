/*
 * Feeds a RecyclerView with gallery entries in three row kinds: a header image row, an empty-state
 * row and title/description/thumbnail rows. getItemViewType picks the kind for each position, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder fills the row from the
 * GalleryItem at the same index, so a header row reads its data from the JSON of item 0. Tapping
 * an item row whose entry has JSON opens a GalleryGridFragment through the MainActivity fetched at
 * construction, passing on fileUuid, sourceUrl and a position derived from the row.
 */
package de.talbevia.admin.rijsge.modules.gallery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.drawable.ScalingUtils;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.activity.MainActivity;
import de.talbevia.admin.rijsge.modules.gallery.fragment.GalleryGridFragment;
import de.talbevia.admin.rijsge.modules.gallery.model.GalleryItem;
import de.talbevia.admin.rijsge.services.ImageUrlBuilder;
import de.talbevia.admin.rijsge.transition.TransitionMode;
import de.talbevia.admin.rijsge.transition.ViewType;
import de.talbevia.admin.rijsge.uielements.ApptitanTextView;
import de.talbevia.admin.rijsge.uielements.titanList.TitanImageView;
import de.opwoco.android.toolbox.media.image.model.ImageSize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GalleryRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Self reference.
     */
    private GalleryRecyclerAdapter self = this;

    /**
     * Context.
     */
    private Context context;

    /**
     * Titan App Instance.
     */
    private TitanApp app;

    /**
     * MainActivity.
     */
    private MainActivity mainActivity;

    /**
     * Data set.
     */
    private ArrayList<GalleryItem> items;

    /**
     * Layout resource id.
     */
    private int layoutId;

    /**
     * Defines if a header image should be displayed as the top element of the recycler view.
     */
    private boolean showHeader;

    /**
     * Passed on as the file uuid when a gallery item is opened.
     */
    private String fileUuid;

    /**
     * Source url;
     */
    private String sourceUrl;

    /**
     * Constructor.
     */
    public GalleryRecyclerAdapter(Context context, int layoutId, List<GalleryItem> items, boolean displayHeader, String fileUuid, String sourceUrl) {
        // Copies the entries into the adapter's own list, so later adds or removals on the
        // caller's list change neither the row count nor the rows.
        this.items = new ArrayList<>(items);
        this.context = context;
        this.layoutId = layoutId;
        this.showHeader = displayHeader;
        this.fileUuid = fileUuid;
        this.sourceUrl = sourceUrl;

        this.app = TitanApp.getInstance();
        // The activity is read once here and kept for navigation from item clicks; the click
        // handlers use this reference, not the view's context.
        this.mainActivity = app.getActivity();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The root of layoutId must be a LinearLayout, as must the header and empty layouts below,
        // or these casts throw ClassCastException.
        LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        RecyclerView.ViewHolder viewHolder;

        // viewType is the ordinal that getItemViewType returned for this row, so these comparisons
        // must use the same ViewType constants.
        if(viewType == ViewType.TYPE_HEADER.ordinal()) {
            LinearLayout headerView = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_header_image, parent, false);
            viewHolder = new HeaderViewHolder(headerView);
        } else if(viewType == ViewType.TYPE_EMPTY.ordinal()) {
            LinearLayout emptyView = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_titan_empty_view, parent, false);
            viewHolder = new EmptyViewHolder(emptyView);
        } else {
            viewHolder = new ItemViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ItemViewHolder) {
            // cast to ItemViewHolder
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

            // assign item to holder
            GalleryItem item = items.get(position);
            // Stored on the holder so that the click listener, set once in the holder's
            // constructor, reads the item of whatever position the holder is bound to now.
            itemViewHolder.item = item;

            // assign header text
            itemViewHolder.titleText.setString(item.getTitle());

            // description
            if (item.getDescription() == null) {
                // Visibility is set in both branches because holders are reused: a row bound
                // earlier with no description would otherwise stay hidden.
                itemViewHolder.descriptionText.setVisibility(View.GONE);
            } else {
                itemViewHolder.descriptionText.setVisibility(View.VISIBLE);
                itemViewHolder.descriptionText.setString(item.getDescription());
            }

            // image
            if (item.getImageSrc() != null) {
                // build image url
                String thumbnailUrl = ImageUrlBuilder.buildUrl(item.getImageSrc(), ImageSize.THUMBNAIL);

                // display image
                itemViewHolder.image
                        .load(thumbnailUrl)
                        .scaleType(ScalingUtils.ScaleType.CENTER_CROP)
                        .show();

                itemViewHolder.image.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the image's space in the row, so rows with and
                // without an image keep the same layout.
                itemViewHolder.image.setVisibility(View.INVISIBLE);
            }

        } else if(holder instanceof HeaderViewHolder) {
            // cast to HeaderViewHolder
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

            // assign item to holder
            headerViewHolder.item = items.get(position);

            // Only position 0 can be a header row, so the header data comes from item 0's JSON
            // under "header_image", whose "src" gives the image source.
            JSONObject headerItem = headerViewHolder.item.getJson();
            JSONObject headerImage = headerItem.optJSONObject("header_image");

            String headerImageSrc = headerImage.optString("src");

            // display image, if available
            if(app.hasText(headerImageSrc)) {
                headerViewHolder.headerImage.setVisibility(View.VISIBLE);

                // build image thumbnailUrl
                String thumbnailUrl = ImageUrlBuilder.buildUrl(headerImageSrc, ImageSize.SCALE_TO_WIDTH);

                // assign image
                headerViewHolder.headerImage
                        .load(thumbnailUrl)
                        .scaleType(ScalingUtils.ScaleType.FIT_CENTER)
                        .show();
            }

        } else if(holder instanceof EmptyViewHolder) {
        }
    }

    @Override
    public int getItemCount() {
        // Header and empty rows come from the same list, so the header row takes the place of item
        // 0 rather than being added to the count. For example, 5 items with a header give 5 rows,
        // and the first of them is the header.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The empty row is chosen only when the list holds exactly one entry and that entry has no
        // JSON. This check runs before the header check, so it wins even when showHeader is set.
        if(items.get(position).getJson() == null && items.size() == 1) {
            return ViewType.TYPE_EMPTY.ordinal();
        } else if(isHeaderPosition(position))    {
            return ViewType.TYPE_HEADER.ordinal();
        } else  {
            return ViewType.TYPE_ITEM.ordinal();
        }
    }

    /**
     * Check if the given position contains a header item.
     * @param position  Position to look at.
     */
    private boolean isHeaderPosition(int position)  {
        return (showHeader && position == 0) ? true : false;
    }

    /**
     * HeaderViewHolder Class.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public GalleryItem item;
        TitanImageView headerImage;

        public HeaderViewHolder(LinearLayout headerView) {
            super(headerView);
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            headerImage = (TitanImageView) headerView.findViewById(R.id.recycler_header_image);
        }
    }

    /**
     * EmptyViewHolder Class.
     */
    class EmptyViewHolder extends  RecyclerView.ViewHolder {

        ApptitanTextView emptyText;

        public EmptyViewHolder(LinearLayout emptyView) {
            super(emptyView);

            emptyText = (ApptitanTextView) emptyView.findViewById(R.id.apptitan_empty_view);
            // The text color comes from the app's theme colors each time an empty holder is
            // created.
            emptyText.setTextColor(TitanApp.getInstance().getThemeColors().getTextColor());
        }

    }

    /**
     * Item ViewHolder Class.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        public GalleryItem item;
        ApptitanTextView titleText;
        ApptitanTextView descriptionText;
        TitanImageView image;

        public ItemViewHolder(LinearLayout itemView) {
            super(itemView);
            // Set once per holder. At click time it reads the holder's current item field rather
            // than an item captured when the listener was made.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // show new item
                    GalleryItem clickedItem = item;

                    // Entries with no JSON are not opened, and a tap on them does nothing.
                    if(clickedItem.getJson() != null) {
                        int originalPosition = getAdapterPosition();
                        // With a header shown, the row at originalPosition is the data item at
                        // originalPosition - 1, which is handed on as the clicked position.
                        int clickedPosition = showHeader ? originalPosition - 1 : originalPosition;
                        // No header image source is given to the grid fragment.
                        GalleryGridFragment nextFragment = GalleryGridFragment.newInstance(fileUuid, sourceUrl, clickedPosition, clickedItem.getTitle(), clickedItem.getJson(), null, clickedItem.isSharingAllowed());
                        mainActivity.showFragment(nextFragment, TransitionMode.REPLACE_WITH_BACKSTACK);
                    }
                }
            });

            // Views are looked up once per holder; onBindViewHolder only fills them.
            titleText = (ApptitanTextView) itemView.findViewById(R.id.gallery_item_title);
            descriptionText = (ApptitanTextView) itemView.findViewById(R.id.gallery_item_description);
            image = (TitanImageView) itemView.findViewById(R.id.gallery_item_image);
        }
    }
}
