/*
 * Renders points of interest in a RecyclerView and supports text search. The list can mix an
 * optional header image row, category rows, section rows, plain item rows and an empty-state row.
 * items is what is displayed, while PoiFilter searches allItems and, on the UI thread, replaces
 * items and filteredItems with the matches. getItemViewType picks a row kind from the position and
 * the item, onCreateViewHolder inflates the layout for that kind, and onBindViewHolder fills it.
 * Clicking an item row or a category row opens a detail fragment or a category fragment on the
 * app's activity.
 */
package de.talbevia.admin.rijsge.modules.poi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.modules.poi.fragment.PoiCategoryFragment;
import de.talbevia.admin.rijsge.modules.poi.fragments.PoiDetailFragment;
import de.talbevia.admin.rijsge.modules.poi.fragments.PoiListFragment;
import de.talbevia.admin.rijsge.modules.poi.models.PoiItem;
import de.talbevia.admin.rijsge.services.ImageUrlBuilder;
import de.talbevia.admin.rijsge.transition.TransitionMode;
import de.talbevia.admin.rijsge.transition.ViewType;
import de.talbevia.admin.rijsge.uielements.ApptitanIconView;
import de.talbevia.admin.rijsge.uielements.ApptitanTextView;
import de.talbevia.admin.rijsge.uielements.titanList.TitanImageView;
import de.opwoco.android.toolbox.media.image.model.ImageSize;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PoiListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable{
    /**
     * Rows currently displayed, which may include the header row at position 0 or a single
     * placeholder row.
     */
    private ArrayList<PoiItem> items;
    /**
     * Full set searched by the filter; its entries are never shown directly except through the
     * header binding.
     */
    private ArrayList<PoiItem> allItems;
    /**
     * Latest search result without the header row; while it is empty, getItemViewType reports
     * every position as the empty row.
     */
    private ArrayList<PoiItem> filteredItems;

    /**
     * Config JSON whose meta.header_image.src supplies the header picture; it is also passed on to
     * category fragments.
     */
    private JSONObject headerJson;

    private Context context;
    private Filter filter;
    private int listType;
    private boolean showHeader;

    private TitanApp app = TitanApp.getInstance();

    public PoiListAdapter(Context c, int listType, ArrayList<PoiItem> items, ArrayList<PoiItem> allItems, boolean showHeader, JSONObject headerJson){
        // All three lists are copies, so later changes to the caller's lists do not reach the
        // adapter, and filtering does not touch the caller's lists.
        this.items = new ArrayList<>(items);
        this.allItems = new ArrayList<>(allItems);
        this.filteredItems = new ArrayList<>(items);
        this.filter = new PoiFilter();
        this.headerJson = headerJson;
        this.context = c;
        this.listType = listType;
        this.showHeader = showHeader;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This item layout is the one used by the final branch, for plain item rows.
        LinearLayout v = (LinearLayout) LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_module_poi_list, parent, false);
        RecyclerView.ViewHolder vh;

        // The view type is the ordinal of a ViewType constant, as produced by getItemViewType.
        if (viewType == ViewType.TYPE_HEADER.ordinal()) {
            LinearLayout layout = (LinearLayout) LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.recycler_view_header_image, parent, false);
            vh = new HeaderViewHolder(layout);
        } else if (viewType == ViewType.TYPE_EMPTY.ordinal()) {
            LinearLayout layout = (LinearLayout) LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.viewholder_titan_empty_view, parent, false);
            vh = new EmptyViewHolder(layout);
        } else if (viewType == ViewType.TYPE_SECTION.ordinal()) {
            LinearLayout layout = (LinearLayout) LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_module_contact_list_section_header, parent, false);
            vh = new SectionViewHolder(layout);
        } else if(viewType == ViewType.TYPE_CATEGORY.ordinal()){
            LinearLayout layout = (LinearLayout) LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_module_poi_list, parent, false);
            vh = new CategoryViewHolder(layout);
        } else {
            vh = new ItemViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder vh = (ItemViewHolder) holder;
            PoiItem item = items.get(position);
            vh.item = item;

            if(item.isHighlighted()){
                vh.highlightIcon.setVisibility(View.VISIBLE);
            } else {
                vh.highlightIcon.setVisibility(View.GONE);
            }

            vh.imageView.setVisibility(View.VISIBLE);
            vh.titleView.setString(item.getTitle());
            String icon = null;
            try {
                // getJSONObject throws when there is no "file" object; the empty catch then leaves
                // icon null, so the row gets no picture.
                icon = item.getJson().getJSONObject("file").optString("src",null);
            } catch (JSONException e) { }
            if (app.hasText(icon)) {
                final String mediaURL = ImageUrlBuilder.buildUrl(icon, ImageSize.THUMBNAIL);
                vh.imageView.load(mediaURL).defaultScaleType().show();
                vh.imageView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the image's space, so titles stay aligned
                // across rows with and without a picture.
                vh.imageView.setVisibility(View.INVISIBLE);
            }
        } else if (holder instanceof CategoryViewHolder) {
            CategoryViewHolder vh = (CategoryViewHolder) holder;
            vh.item = items.get(position);
            String title = vh.item.getCategory();
            // The key "general_category" is shown with the fixed label "Allgemein" on category
            // rows, while section rows use a string resource for the same key.
            if(title.equals("general_category")) title = "Allgemein";
            vh.titleView.setString(title);
            vh.iconView.setVisibility(View.GONE);

        } else if (holder instanceof SectionViewHolder) {
            SectionViewHolder vh = (SectionViewHolder) holder;
            vh.item = items.get(position);
            String title = vh.item.getCategory();
            if(title.equals("general_category")) title = context.getString(R.string.contact_general_categoty);
            vh.sectionTitle.setText(title);
            // Section titles take their color from the app's theme colors.
            vh.sectionTitle.setTextColor(app.getThemeColors().getTextColor());
        } else if (holder instanceof HeaderViewHolder){
           HeaderViewHolder vh = (HeaderViewHolder) holder;
            // The header row's item comes from allItems at the same position, not from items.
            vh.item = allItems.get(position);
            // The header picture is scaled to the view's width and shown with FIT_CENTER.
            String src = headerJson.optJSONObject("meta").optJSONObject("header_image").optString("src");
            if(src != null){
                vh.headerImage.setVisibility(View.VISIBLE);
                String uri = ImageUrlBuilder.buildUrl(src, ImageSize.SCALE_TO_WIDTH);
                vh.headerImage.load(uri).scaleType(ScalingUtils.ScaleType.FIT_CENTER).show();
            }

        } else if (holder instanceof EmptyViewHolder) {
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        PoiItem item = items.get(position);
        int offset = (showHeader) ? 2 : 1;
        // The checks run in this order: empty, header, category, section, then item. Example
        // without a header: the offset is 1, so a list holding only a null-JSON placeholder is the
        // empty row. With a header, the offset is 2, so a header plus one null-JSON row is the
        // empty case. An empty filteredItems forces the empty type no matter which row it is.
        return ((item.getJson() == null && items.size() == offset) || filteredItems.size() == 0) ? ViewType.TYPE_EMPTY.ordinal() : isHeaderPosition(position) ? ViewType.TYPE_HEADER.ordinal() : (item.getType() == PoiListFragment.ROW_CATEGORY) ? ViewType.TYPE_CATEGORY.ordinal() : (item.getType() == PoiListFragment.ROW_SECTION) ? ViewType.TYPE_SECTION.ordinal() : ViewType.TYPE_ITEM.ordinal();
    }

    private boolean isHeaderPosition(int position){
        // Only position 0 can be the header, and only when the adapter was built with showHeader.
        return showHeader && position == 0;
    }


    @Override
    public Filter getFilter() {
        // The constructor already creates the filter; this lazy creation only matters if the field
        // becomes null.
        if(filter == null){
           filter = new PoiFilter();
        }
        return filter;
    }

    private class PoiFilter extends Filter {
        /**
         * Runs off the UI thread, as Android's Filter does. It matches case-insensitively by
         * substring against title, tags or description. Example: "park" matches a tag "Parkplatz".
         */
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // We implement here the filter logic
            String filterPrefix = constraint.toString().toLowerCase();
            // An empty query returns a copy of every item in allItems, which resets the list after
            // a search is cleared.
            if (filterPrefix.length() == 0) {
                ArrayList<PoiItem> list = new ArrayList<PoiItem>(allItems);
                results.values = list;
                results.count = list.size();
            }
            else {
                ArrayList<PoiItem> list = new ArrayList<PoiItem>(allItems);
                ArrayList<PoiItem> newList = new ArrayList<PoiItem>();
                for (PoiItem item : list){
                    String itemTitle = item.getTitle();
                    String itemTags = item.getTags();
                    String itemDescription = item.getDescription();

                    if((itemTitle != null && itemTitle.toLowerCase().contains(filterPrefix))||
                           (itemTags != null && itemTags.toLowerCase().contains(filterPrefix)) ||
                            (itemDescription != null && itemDescription.toLowerCase().contains(filterPrefix))) {
                        newList.add(item);
                    }
                }
                results.values = newList;
                results.count = newList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // NOTE: this function is *always* called from the UI thread.
            filteredItems = (ArrayList<PoiItem>) results.values;
                // The old display list is cleared before items is pointed at the new result, so
                // nothing from the previous query remains.
                items.clear();
                if(filteredItems == null || filteredItems.size() <= 0){
                    // The placeholder has null JSON. Together with the empty filteredItems, this
                    // makes getItemViewType show the empty row, and clicks on it are ignored.
                    items.add(new PoiItem(null, PoiListFragment.ROW_CATEGORY));
                } else {
                    // items and filteredItems now refer to the same list.
                    items = filteredItems;
                    if(showHeader){
                        // The header is a row built from headerJson at index 0; because the two
                        // names share one list, it is also added to filteredItems.
                        items.add(0, new PoiItem(headerJson, PoiListFragment.ROW_CATEGORY));
                    }
                }
                notifyDataSetChanged();
        }
    }


    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TitanImageView headerImage;
        public PoiItem item;

        public HeaderViewHolder(LinearLayout v) {
            super(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            this.headerImage = (TitanImageView) v.findViewById(R.id.recycler_header_image);
        }
    }

    class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView sectionTitle;
        public PoiItem item;

        public SectionViewHolder(LinearLayout v) {
            super(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            this.sectionTitle = (TextView)v.findViewById(R.id.contact_list_item_section_title);
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {
        ApptitanTextView titleView;

        public EmptyViewHolder(LinearLayout v) {
            super(v);
            this.titleView = (ApptitanTextView)v.findViewById(R.id.apptitan_empty_view);
            titleView.setTextColor(TitanApp.getInstance().getThemeColors().getTextColor());
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        ApptitanTextView titleView;
        TitanImageView imageView;
        ApptitanIconView highlightIcon;
        public PoiItem item;

        public ItemViewHolder(LinearLayout v) {
            super(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PoiItem item = ItemViewHolder.this.item;

                    // Rows without JSON, such as placeholders, do nothing when clicked.
                    if (item.getJson() != null) {
                        // The click handler assumes the adapter was built with the application
                        // object as its Context.
                        TitanApp app = (TitanApp) context;
                        PoiDetailFragment f = PoiDetailFragment.newInstance(item.getTitle(), item);
                        // The detail fragment replaces the current one and is added to the back
                        // stack, so Back returns to this list.
                        app.getActivity().showFragment(f, TransitionMode.REPLACE_WITH_BACKSTACK);
                    }
                }
            });
            this.titleView = (ApptitanTextView)v.findViewById(R.id.poi_list_item_title);
            this.imageView = (TitanImageView) v.findViewById(R.id.poi_list_icon_image_view);
            this.highlightIcon = (ApptitanIconView) v.findViewById(R.id.poi_is_highlighted);
        }
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        ApptitanTextView titleView;
        TitanImageView iconView;
        public PoiItem item;

        public CategoryViewHolder(LinearLayout v) {
            super(v);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PoiItem item = CategoryViewHolder.this.item;

                    if (item.getJson() != null) {
                        TitanApp app = (TitanApp) context;
                        // Opens the category view for the clicked category's name, handing on the
                        // header config with the argument 1.
                        PoiCategoryFragment f = PoiCategoryFragment.newInstance(item.getCategory(), headerJson, 1);
                        app.getActivity().showFragment(f, TransitionMode.REPLACE_WITH_BACKSTACK);
                    }
                }
            });
            this.titleView = (ApptitanTextView)v.findViewById(R.id.poi_list_item_title);
            this.iconView = (TitanImageView) v.findViewById(R.id.poi_list_icon_image_view);
        }
    }
}
