/*
 * Feeds a RecyclerView from a fixed copy of a tweet list with three row kinds: an optional header
 * image at position 0, a placeholder row, and tweet rows. getItemViewType picks the kind from the
 * entry's status and the list size. onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills the holder by its class. Header and placeholder rows are entries in the
 * list themselves, so a position maps straight to an index.
 */
package de.talbevia.admin.rijsge.modules.twitter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.drawable.ScalingUtils;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.modules.twitter.model.Tweet;
import de.talbevia.admin.rijsge.services.ImageUrlBuilder;
import de.talbevia.admin.rijsge.services.LinkOpener;
import de.talbevia.admin.rijsge.transition.ViewType;
import de.talbevia.admin.rijsge.uielements.ApptitanTextView;
import de.talbevia.admin.rijsge.uielements.titanList.TitanImageView;

import java.util.ArrayList;
import java.util.List;

public class TwitterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Copied in the constructor and not changed afterwards in this class.
     */
    private ArrayList<Tweet> items;
    private Context context;
    private int layoutResId;
    private TitanApp app;

    /**
     * When true, index 0 of items is the header entry.
     */
    private boolean showHeader;

    public TwitterAdapter(Context context, int layoutResId, List<Tweet> items, boolean showHeader) {
        // Copies the list so that later changes to the caller's list do not reach the adapter.
        this.items = new ArrayList<>(items);
        this.context = context;
        this.layoutResId = layoutResId;
        this.showHeader = showHeader;
        app = TitanApp.getInstance();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        LinearLayout linearLayout = null;
        LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);

        // View types are ViewType ordinals, matching what getItemViewType returns.
        if(viewType == ViewType.TYPE_HEADER.ordinal()) {
            linearLayout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_header_image, parent, false);
            viewHolder = new HeaderViewHolder(linearLayout);
        } else if(viewType == ViewType.TYPE_EMPTY.ordinal()) {
            linearLayout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_titan_empty_view, parent, false);
            viewHolder = new EmptyViewHolder(linearLayout);
        } else {
            viewHolder = new ItemViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        if(viewHolder instanceof ItemViewHolder) {

            final ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
            // No offset is needed for the header, since it occupies its own index in items.
            final Tweet item = this.items.get(position);
            itemViewHolder.item = item;

            // Each optional part is shown when present and set to GONE otherwise. Both branches
            // matter because a recycled holder keeps the previous tweet's visibility.
            if(item.getProfileImageUrl() != null) {
                itemViewHolder.avatarImage.setVisibility(View.VISIBLE);
                itemViewHolder.avatarImage.load(item.getProfileImageUrl())
                        .round()
                        .show();
            } else {
                itemViewHolder.avatarImage.setVisibility(View.GONE);
            }

            if(item.getUserName() != null) {
                itemViewHolder.authorView.setVisibility(View.VISIBLE);
                itemViewHolder.authorView.setString(item.getUserName());
            } else {
                itemViewHolder.authorView.setVisibility(View.GONE);
            }

            // A retweet row shows the localized "retweeted by" text, then a space and the
            // retweeter's name.
            if(item.isRetweet()){
                String retweeted = context.getString(R.string.twitter_module_retweeted_by);
                retweeted += " " + item.getRetweeterName();
                itemViewHolder.channelOwnerView.setText(retweeted);
                itemViewHolder.retweetContainer.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.retweetContainer.setVisibility(View.GONE);
            }


                if(item.getTimeAgo() != null) {
                    itemViewHolder.dateView.setVisibility(View.VISIBLE);
                    itemViewHolder.dateView.setString(item.getTimeAgo());
                } else {
                    itemViewHolder.dateView.setVisibility(View.GONE);
                }

                String description = item.getText();
                if(description != null) {
                    itemViewHolder.descriptionView.setVisibility(View.VISIBLE);
                    itemViewHolder.descriptionView.setString(description);
                } else {
                    itemViewHolder.descriptionView.setVisibility(View.GONE);
                }

            if(item.getExpandedUrl() != null) {
                itemViewHolder.linkView.setVisibility(View.VISIBLE);
                itemViewHolder.linkView.setString(item.getExpandedUrl());
                // A new listener on each bind replaces the recycled holder's old one, so a tap
                // opens this tweet's URL.
                itemViewHolder.linkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the expanded URL that is shown.
                        new LinkOpener().open(app.getActivity(), item.getExpandedUrl());
                    }
                });
            } else {
                itemViewHolder.linkView.setVisibility(View.GONE);
            }

            if(item.getMediaUrl() != null) {

                // Three media values are used: the image loads getMediaUrl, the link text shows
                // getMediaDisplayUrl and a tap opens getMediaExpandedUrl.
                itemViewHolder.imageLinkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new LinkOpener().open(app.getActivity(), item.getMediaExpandedUrl());
                    }
                });

                itemViewHolder.itemImage.load(item.getMediaUrl()).show();
                itemViewHolder.imageLinkView.setString(item.getMediaDisplayUrl());
                itemViewHolder.imageLinkView.setVisibility(View.VISIBLE);
                itemViewHolder.itemImage.setVisibility(View.VISIBLE);
            } else {
                // Both media views are hidden together so that a recycled row shows no earlier
                // image.
                itemViewHolder.itemImage.setVisibility(View.GONE);
                itemViewHolder.imageLinkView.setVisibility(View.GONE);
            }

        } else if (viewHolder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
            // A header row uses only the entry's status, not its tweet fields.
            headerViewHolder.item = this.items.get(position);

            // Requires the header entry's status to contain "header_image", as the fragment adds
            // the header entry only then.
            String headerImageUrl = headerViewHolder.item.getStatus().optJSONObject("header_image").optString("src");
            // Only a non-empty src loads the image, scaled to width and fit centred.
            if(app.hasText(headerImageUrl)) {
                headerViewHolder.headerImage.setVisibility(View.VISIBLE);
                String imageUrl = ImageUrlBuilder.buildUrl(headerImageUrl, de.opwoco.android.toolbox.media.image.model.ImageSize.SCALE_TO_WIDTH);
                headerViewHolder.headerImage.load(imageUrl)
                        .scaleType(ScalingUtils.ScaleType.FIT_CENTER)
                        .show();
            }

        } else if (viewHolder instanceof EmptyViewHolder) {
        }
    }

    @Override
    public int getItemCount() {
        // The count includes header and placeholder entries, since they sit in items.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Worked cases: with showHeader, items [header, entry with null status] has size 2, so
        // index 1 becomes the empty row. Without a header, a lone null-status entry becomes the
        // empty row. A null-status entry in a longer list is drawn as a normal tweet row.
        final Tweet item = items.get(position);

        int emptyListSize = 1;
        if(showHeader)
            emptyListSize = 2;

        if((item.getStatus() == null) && items.size() == emptyListSize)
            return ViewType.TYPE_EMPTY.ordinal();

        if(isHeaderPosition(position))
            return ViewType.TYPE_HEADER.ordinal();

        return ViewType.TYPE_ITEM.ordinal();
    }

    /**
     * True only for index 0, and only when the adapter was built with a header.
     */
    private boolean isHeaderPosition(int position){
        return (showHeader && position == 0);
    }

    /**
     * Holds the views of one tweet row, looked up once when the holder is created.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set on each bind; the row click listener reads it.
         */
        public Tweet item;

        TitanImageView itemImage;
        TitanImageView avatarImage;
        ApptitanTextView authorView;
        ApptitanTextView dateView;
        ApptitanTextView descriptionView;
        ApptitanTextView linkView;
        ApptitanTextView imageLinkView;
        LinearLayout retweetContainer;
        ApptitanTextView channelOwnerView;


        public ItemViewHolder(LinearLayout layout) {
            super(layout);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(item.getStatus() == null) {
                    }
                }
            });

            itemImage = (TitanImageView) layout.findViewById(R.id.twitter_image_image_view);
            avatarImage = (TitanImageView) layout.findViewById(R.id.twitter_profile_image_view);
            authorView = (ApptitanTextView) layout.findViewById(R.id.twitter_item_author);
            dateView = (ApptitanTextView) layout.findViewById(R.id.twitter_item_date);
            descriptionView = (ApptitanTextView) layout.findViewById(R.id.twitter_item_description);
            linkView = (ApptitanTextView) layout.findViewById(R.id.twitter_item_link);
            imageLinkView = (ApptitanTextView) layout.findViewById(R.id.twitter_item_image_link);
            retweetContainer = (LinearLayout) layout.findViewById(R.id.twitter_retweeted_container);
            channelOwnerView = (ApptitanTextView) layout.findViewById(R.id.twitter_channel_owner);
        }
    }

    /**
     * Holds the header entry and its single image view.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public Tweet item;
        TitanImageView headerImage;

        public HeaderViewHolder(LinearLayout layout) {
            super(layout);

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            headerImage = (TitanImageView) layout.findViewById(R.id.recycler_header_image);
        }
    }

    /**
     * Placeholder row for an empty list; onBindViewHolder binds no data to it.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {

        ApptitanTextView emptyText;

        public EmptyViewHolder(LinearLayout layout) {
            super(layout);
            // The text view comes from the empty-view layout that onCreateViewHolder inflates for
            // this type.
            emptyText = (ApptitanTextView) layout.findViewById(R.id.apptitan_empty_view);
            // The text color comes from the theme colours each time a holder is created.
            emptyText.setTextColor(TitanApp.getInstance().getThemeColors().getTextColor());
        }

    }
}
