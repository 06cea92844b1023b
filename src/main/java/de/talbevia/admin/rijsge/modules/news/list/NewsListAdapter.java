/*
 * Adapter that turns a list of NewsItem into three kinds of rows: a header image, news items and
 * an empty-state placeholder. getItemViewType picks the kind from the item's position and JSON.
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. News rows show
 * the title, an optional date, the description reduced to plain text and an optional image.
 * Tapping a news row opens a NewsDetailFragment. The adapter keeps the caller's list reference and
 * reads it on every call.
 */
package de.talbevia.admin.rijsge.modules.news.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.drawable.ScalingUtils;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.modules.news.detail.NewsDetailFragment;
import de.talbevia.admin.rijsge.modules.news.model.NewsItem;
import de.talbevia.admin.rijsge.services.ImageUrlBuilder;
import de.talbevia.admin.rijsge.transition.TransitionMode;
import de.talbevia.admin.rijsge.transition.ViewType;
import de.talbevia.admin.rijsge.uielements.ApptitanTextView;
import de.talbevia.admin.rijsge.uielements.titanList.TitanImageView;
import de.opwoco.android.toolbox.media.image.model.ImageSize;

import java.util.List;

public class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * List of items
     */
    private List<NewsItem> items;
    /**
     * Application context
     */
    private Context context;
    /**
     * Layout Resource ID
     */
    private int layoutResId;

    /**
     * Determines if news should include header image
     */
    private boolean showHeader;

    /**
     * Determines, if preview text within list is shown
     */
    private boolean showPreview;

    /**
     * Adapter constructor
     *
     * @param context context
     * @param items item list
     * @param layoutResId layout used for the news items
     * @param showHeader whether the first item is a header image
     * @param showPreview whether the preview text is shown
     */
    public NewsListAdapter(Context context, List<NewsItem> items, int layoutResId, boolean showHeader, boolean showPreview) {
        this.items = items;
        this.context = context;

        this.layoutResId = layoutResId;
        this.showHeader = showHeader;
        this.showPreview = showPreview;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The cast requires the item layout's root to be a LinearLayout. The same holds for the
        // header and empty layouts below.
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(layoutResId, parent, false);

        RecyclerView.ViewHolder vh;
        // View types are the ViewType ordinals returned by getItemViewType.
        if (viewType == ViewType.TYPE_HEADER.ordinal()) {

            LinearLayout headerLayout = (LinearLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_view_header_image, parent, false);

            vh = new HeaderViewHolder(headerLayout);
        } else if (viewType == ViewType.TYPE_EMPTY.ordinal()) {

            LinearLayout emptyView = (LinearLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.viewholder_titan_empty_view, parent, false);

            vh = new EmptyViewHolder(emptyView);
        } else {

            vh = new ItemViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        //news items
        if (viewHolder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;

            //get item from dataset
            NewsItem item = items.get(position);
            // Stored so the click listener set in the constructor opens the item currently bound
            // to this recycled holder.
            itemViewHolder.item = item;
            //set view content
            itemViewHolder.titleView.setString(item.getTitle());

            // dateView is null when the chosen item layout has no news_item_date view, and the
            // date is then skipped.
            if (itemViewHolder.dateView != null) {
                itemViewHolder.dateView.setString(TitanApp.getInstance().formatDateTime(item.getPubDate().optString("date"), item.getPubDate().optString("timezone"), false));
            }

            //strip scripts, then flatten the html to plain text
            String description = Html.fromHtml(item.getDescription().replaceAll("(?i)<script.*?(/>|</script>)", ""), null, null).toString();
            description = description.replace('\uFFFC',' ')
                    .replace("  "," ")
                    .replace("\n"," ")
                    .trim();
            itemViewHolder.descriptionView.setString(description);

            // Visibility is set in both branches because recycled holders keep whatever state they
            // had before.
            if (showPreview) {
                itemViewHolder.descriptionView.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.descriptionView.setVisibility(View.GONE);
            }

            // A null image URL hides the image, and a recycled holder gets it shown again when the
            // next item has one.
            if (item.getImageUrl() == null) {
                itemViewHolder.image.setVisibility(View.GONE);
            } else {
                itemViewHolder.image.setVisibility(View.VISIBLE);

                if (layoutResId == R.layout.item_module_news_list_big_item) {
                    String url = ImageUrlBuilder.buildUrl(item.getImageUrl(), ImageSize.SCALE_TO_WIDTH);
                    itemViewHolder.image.load(url).show();
                } else {
                    String url = ImageUrlBuilder.buildUrl(item.getImageUrl(), ImageSize.THUMBNAIL);
                    itemViewHolder.image.load(url).show();
                }

            }

        } //header image
        else if (viewHolder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
            headerViewHolder.item = items.get(position);

            // The header entry wraps the module meta, so the image path is read from its
            // header_image.src.
            String image = headerViewHolder.item.getJson().optJSONObject("header_image").optString("src");

            if (image != null) {
                headerViewHolder.headerImage.setVisibility(View.VISIBLE);
                String url = ImageUrlBuilder.buildUrl(image, ImageSize.SCALE_TO_WIDTH);
                headerViewHolder.headerImage.load(url).scaleType(ScalingUtils.ScaleType.FIT_CENTER).show();
            }
        } else if (viewHolder instanceof EmptyViewHolder) {
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        NewsItem item = items.get(position);
        // The placeholder plus the header when one is shown. For example, with a header and items
        // [header, placeholder], size 2 matches, and position 1 has null JSON, so it becomes
        // TYPE_EMPTY.
        int emptyItemsCount = showHeader ? 2 : 1;

        // A JSON-less entry counts as empty only when the list size equals emptyItemsCount.
        // Otherwise position 0 is the header when showHeader is set, and every other row is an
        // item.
        return ((item.getJson() == null) && (items.size() == emptyItemsCount)) ? ViewType.TYPE_EMPTY.ordinal() :
                (isHeaderPosition(position) ? ViewType.TYPE_HEADER.ordinal() : ViewType.TYPE_ITEM.ordinal());
    }

    private boolean isHeaderPosition(int position) {
        return showHeader && position == 0;
    }

    /**
     * ViewHolder to show selectable news items.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        public NewsItem item;

        ApptitanTextView titleView;
        ApptitanTextView descriptionView;
        ApptitanTextView dateView;
        TitanImageView image;

        public ItemViewHolder(LinearLayout itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewsItem item = ItemViewHolder.this.item;

                    // Entries without JSON, such as the placeholder, ignore clicks.
                    if (item.getJson() != null) {
                        NewsDetailFragment detailFragment = NewsDetailFragment.newInstance(item.getTitle(), item.getJson());
                        TitanApp.getInstance().getActivity().showFragment(detailFragment, TransitionMode.REPLACE_WITH_BACKSTACK);
                    }
                }
            });

            image = (TitanImageView) itemView.findViewById(R.id.news_image_image_view);
            titleView = (ApptitanTextView) itemView.findViewById(R.id.news_item_title);
            dateView = (ApptitanTextView) itemView.findViewById(R.id.news_item_date);
            descriptionView = (ApptitanTextView) itemView.findViewById(R.id.news_item_description);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public NewsItem item;

        TitanImageView headerImage;

        public HeaderViewHolder(LinearLayout itemView) {
            super(itemView);
            // The header row has a click listener that does nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            headerImage = (TitanImageView) itemView.findViewById(R.id.recycler_header_image);

        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {

        ApptitanTextView emptyView;

        public EmptyViewHolder(LinearLayout emptyView) {
            super(emptyView);

            this.emptyView = (ApptitanTextView) emptyView.findViewById(R.id.apptitan_empty_view);
            // The empty-state text takes the theme text colour when the holder is created.
            this.emptyView.setTextColor(TitanApp.getInstance().getThemeColors().getTextColor());
        }
    }

}
