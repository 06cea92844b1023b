/*
 * Shows contacts in a RecyclerView, picking each position's view type from the item at that
 * position in items: a header image at position 0 when hasHeader is set, a placeholder when
 * nothing is left to show, category rows for type 0, section rows for type 2 and contact rows
 * otherwise. Binding reads items, except the header, which reads allItems and headerMeta. The name
 * filter searches allItems, and publishResults replaces items with the result, adding the header
 * back or falling back to one placeholder row. Taps on contact and category rows push a detail or
 * nested list fragment through the app's activity.
 */
package de.talbevia.admin.rijsge.modules.contacts.adapter;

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
import de.talbevia.admin.rijsge.modules.contact.fragments.ContactDetailFragment;
import de.talbevia.admin.rijsge.modules.contact.fragments.ContactListFragment;
import de.talbevia.admin.rijsge.modules.content.model.ContentItem;
import de.talbevia.admin.rijsge.services.ImageUrlBuilder;
import de.talbevia.admin.rijsge.transition.TransitionMode;
import de.talbevia.admin.rijsge.transition.ViewType;
import de.talbevia.admin.rijsge.uielements.ApptitanTextView;
import de.talbevia.admin.rijsge.uielements.titanList.TitanImageView;
import de.opwoco.android.lunamas.url.UrlResolver;
import de.opwoco.android.toolbox.media.image.model.ImageSize;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Contact list with optional header image, category rows, section rows and contact rows; the type
 * comes from each item's type value.
 */
public class ContactListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Unfiltered source list. The filter searches a copy of it and the header row is bound from
     * it, and no shown code changes it after construction.
     */
    private ArrayList<ContentItem> allItems;

    /**
     * Rows currently shown. getItemCount, getItemViewType and most binding read it, and
     * publishResults swaps it for the filter result.
     */
    private ArrayList<ContentItem> items;
    /**
     * Result of the latest filter run. When it is empty, getItemViewType renders every position as
     * the empty row.
     */
    private ArrayList<ContentItem> filteredItems;
    /**
     * Layout used for both contact rows and category rows.
     */
    private int layoutId;

    private boolean hasHeader;
    private JSONObject headerMeta;

    private Context context;
    private Filter filter;

    /**
     * The lists are copied, so the clear in publishResults never reaches the caller's lists. When
     * hasHeader is set, items needs the header entry at index 0, since only that position is
     * treated as the header.
     */
    public ContactListAdapter(Context context, int layoutId, ArrayList<ContentItem> items, ArrayList<ContentItem> allItems, boolean hasHeader, JSONObject headerMeta){

        this.items = new ArrayList<>(items);
        this.allItems = new ArrayList<>(allItems);
        // Starting from a copy of items rather than an empty list keeps getItemViewType from
        // treating every row as empty before any filtering.
        this.filteredItems = new ArrayList<>(items);
        this.filter = new ContactFilter();

        this.headerMeta = headerMeta;

        this.context = context;
        this.layoutId = layoutId;
        this.hasHeader = hasHeader;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;

        // Inflated on every call but used only in the contact row branch.
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(layoutId,parent,false);

        if(viewType == ViewType.TYPE_HEADER.ordinal()){

            LinearLayout headerView = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_header_image,parent,false);
            vh = new HeaderImageViewHolder(headerView);
        }
        else if(viewType == ViewType.TYPE_EMPTY.ordinal()){

            LinearLayout emptyView = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_titan_empty_view,parent,false);
            vh = new EmptyViewHolder(emptyView);
        }
        else if(viewType == ViewType.TYPE_SECTION.ordinal()){

            LinearLayout sectionView = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_module_contact_list_section_header,parent,false);
            vh = new SectionViewHolder(sectionView);

        }
        else if(viewType == ViewType.TYPE_CATEGORY.ordinal()){

            // Category rows reuse the contact row layout and hide its icon when bound.
            LinearLayout categoryView = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(layoutId,parent,false);
            vh = new CategoryViewHolder(categoryView);
        }
        else{
            vh = new ItemViewHolder(v);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){

        if(holder instanceof ItemViewHolder) {

            ItemViewHolder itemHolder = (ItemViewHolder)holder;
            ContentItem item = items.get(position);
            itemHolder.item = item;

            // The label joins title, first name and last name with spaces, skipping nulls: "Dr.",
            // "Anna", "Berg" gives "Dr. Anna Berg", while a null title with first name "Anna"
            // gives " Anna" with a leading space.
            String title = "";

            if(item.getTitle() != null){

                title = item.getTitle();
            }
            if(item.getFirstName() != null){

                title += " " + item.getFirstName();
            }
            if(item.getLastName() != null){

                title += " " + item.getLastName();
            }

            // With all three parts null the text view is not touched, so it keeps whatever text
            // the reused view had.
            if(!title.equals("")){

                if(itemHolder.titleView != null){

                    itemHolder.titleView.setString(title);
                }
            }

            // Made visible on every bind, before either the thumbnail or the default avatar is
            // loaded.
            itemHolder.iconImage.setVisibility(View.VISIBLE);
            String iconUrl = item.getFileSource();

            if(iconUrl != null){

                // A thumbnail size is requested for the file source; items without one get the
                // bundled default avatar.
                String url = ImageUrlBuilder.buildUrl(iconUrl, ImageSize.THUMBNAIL);

                itemHolder.iconImage.load(url).defaultScaleType().show();

            }
            else{

                itemHolder.iconImage.load(R.drawable.avatar_default).defaultScaleType().show();
            }

        }
        else if(holder instanceof CategoryViewHolder) {

            CategoryViewHolder itemHolder = (CategoryViewHolder)holder;
            ContentItem item = items.get(position);
            itemHolder.item = item;

            String title = item.getCategoryTitle();

            // The marker value general_category is replaced by a localized label; the section
            // branch applies the same rule.
            if(title.equals("general_category")){

                title = context.getString(R.string.contact_general_categoty);
            }

            itemHolder.titleView.setString(title);

            itemHolder.iconImage.setVisibility(View.GONE);


        }
        else if(holder instanceof SectionViewHolder){

            SectionViewHolder sectionHolder = (SectionViewHolder)holder;

            ContentItem item = items.get(position);
            sectionHolder.item = item;

            String title = item.getCategoryTitle();

            if(title.equals("general_category")){

                title = context.getString(R.string.contact_general_categoty);
            }

            sectionHolder.titleView.setText(title);
            sectionHolder.titleView.setTextColor(TitanApp.getInstance().getThemeColors().getPrimaryColor());
        }

        else if(holder instanceof HeaderImageViewHolder){

            HeaderImageViewHolder headerHolder = (HeaderImageViewHolder)holder;
            // The header sits at position 0, so this reads the first unfiltered entry.
            ContentItem item = allItems.get(position);
            headerHolder.item = item;

            // The image path comes from headerMeta's meta.header_image.src, not from the bound
            // item, and is resolved against the app's default config.
            String imgPath = headerMeta.optJSONObject("meta").optJSONObject("header_image").optString("src");

            // Check for url
            if(imgPath != null){

                String imgUrl = UrlResolver.resolve(TitanApp.getInstance().getDefaultConfig(), imgPath);
                headerHolder.headerImage.load(imgUrl).scaleType(ScalingUtils.ScaleType.FIT_CENTER).show();
                headerHolder.headerImage.setVisibility(View.VISIBLE);
            }


        }
        else if(holder instanceof EmptyViewHolder){

        }
    }

    @Override
    public int getItemCount(){

        return items.size();
    }

    @Override
    public int getItemViewType(int position){

        ContentItem item = items.get(position);

        // An item counts as empty when it has no JSON and items holds only the placeholder, or the
        // placeholder plus the header. For example, with hasHeader set, items of size 2 and a
        // null-JSON item at position 1 gives TYPE_EMPTY. When filteredItems is empty, every
        // position returns TYPE_EMPTY; this is checked before the header test, so even position 0
        // then becomes the empty row.
        int numberOfItem = 1;
        if(hasHeader) numberOfItem++;

        // Check if list is empty
        if((item.getJson() == null && items.size() == numberOfItem) || filteredItems.size() == 0) return ViewType.TYPE_EMPTY.ordinal();

        // Check if item is the header item
        else if(isHeaderPosition(position)) return ViewType.TYPE_HEADER.ordinal();

        else if(item.getType() == 0) return ViewType.TYPE_CATEGORY.ordinal();

        else if(item.getType() == 2) return ViewType.TYPE_SECTION.ordinal();

        else return ViewType.TYPE_ITEM.ordinal();

    }

    /**
     * The header position depends only on the flag and the index, not on the item's contents.
     */
    private boolean isHeaderPosition(int position){

        return(hasHeader && position == 0);
    }


    /**
     * Contact row; tapping opens the detail fragment for the bound item.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        ApptitanTextView titleView;
        TitanImageView iconImage;

        public ContentItem item;

        public ItemViewHolder(LinearLayout v){

            super(v);

            // The listener reads the holder's item field at click time, so it follows whatever
            // item was bound last.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ContentItem item = ItemViewHolder.this.item;
                    // Items without JSON, such as the empty placeholder, do nothing on tap.
                    if(item.getJson() != null){

                        // The adapter's context must be the TitanApp instance; any other context
                        // fails this cast.
                        TitanApp app = (TitanApp) context;
                        ContactDetailFragment f = ContactDetailFragment.newInstance(item.getFullName(), item);
                        app.getActivity().showFragment(f, TransitionMode.REPLACE_WITH_BACKSTACK);
                    }
                }
            });


            titleView = (ApptitanTextView) v.findViewById(R.id.contact_list_item_title);
            iconImage = (TitanImageView) v.findViewById(R.id.contact_list_icon_image_view);
        }

    }

    /**
     * Category row; tapping opens another ContactListFragment for that category title and passes
     * headerMeta along.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder {

        ApptitanTextView titleView;
        TitanImageView iconImage;

        public ContentItem item;

        public CategoryViewHolder(LinearLayout v){

            super(v);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ContentItem item = CategoryViewHolder.this.item;
                    if(item.getJson() != null){

                        TitanApp app = (TitanApp) context;
                        ContactListFragment f = ContactListFragment.newInstance(item.getCategoryTitle(), headerMeta, 1, true);
                        app.getActivity().showFragment(f, TransitionMode.REPLACE_WITH_BACKSTACK);
                    }
                }
            });


            titleView = (ApptitanTextView) v.findViewById(R.id.contact_list_item_title);
            iconImage = (TitanImageView) v.findViewById(R.id.contact_list_icon_image_view);

        }

    }

    /**
     * Section row whose title is drawn in the theme's primary color when bound.
     */
    class SectionViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        public ContentItem item;

        public SectionViewHolder(LinearLayout v){

            super(v);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                }
            });


            titleView = (TextView) v.findViewById(R.id.contact_list_item_section_title);
        }

    }

    class HeaderImageViewHolder extends RecyclerView.ViewHolder {

        TitanImageView headerImage;

        public ContentItem item;

        public HeaderImageViewHolder(LinearLayout v){

            super(v);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                }
            });


            headerImage = (TitanImageView) v.findViewById(R.id.recycler_header_image);
        }

    }

    /**
     * Placeholder row; its text comes from the layout, and only its color is set here.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {

        ApptitanTextView emptyText;

        public EmptyViewHolder(LinearLayout v){

            super(v);

            emptyText = (ApptitanTextView) v.findViewById(R.id.apptitan_empty_view);
            emptyText.setTextColor(TitanApp.getInstance().getThemeColors().getPrimaryColor());
        }
    }

    @Override
    public Filter getFilter(){

        // Returns the same ContactFilter instance on each call once created.
        if(filter == null) filter = new ContactFilter();

        return filter;
    }

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the UI
     * thread, so only publishResults changes the adapter's lists.
     */
    private class ContactFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            // Matching is case-insensitive: the query and the names are both lowercased before the
            // substring test.
            String query = constraint.toString().toLowerCase();
            ArrayList<ContentItem> filteredItems = new ArrayList<>();

            if(query == null || query.length() == 0){

                // An empty query restores the whole unfiltered list.
                filteredItems = new ArrayList<>(allItems);
                results.values = filteredItems;
                results.count = filteredItems.size();


            }
            else {

                // Only first and last names are searched, not the title. The query "an" matches
                // first name "Anna" or last name "Hansen", and items with neither name set never
                // match, so other rows drop out unless they carry a matching name.
                for(ContentItem item : new ArrayList<>(allItems)){

                    String firstName = item.getFirstName();
                    String lastName = item.getLastName();

                    // Check names
                    if((firstName != null && firstName.toLowerCase().contains(query)) || (lastName != null && lastName.toLowerCase().contains(query)) ){

                        filteredItems.add(item);
                    }

                }

                // Add filtered items
                results.values = filteredItems;
                results.count = filteredItems.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {


            // The latest result becomes filteredItems, which getItemViewType uses to decide the
            // empty state.
            filteredItems = (ArrayList<ContentItem>) results.values;

            // The list is rebuilt for every result, also one of the same size as before.
                items.clear();

                // On a match, items becomes the same list object as filteredItems, so the header
                // insert below also appears in filteredItems. Three matches with a header give
                // four rows, with the header at position 0.
                if(filteredItems != null && filteredItems.size() > 0){

                    items = filteredItems;

                    // An empty query copies allItems, which already hold the header.
                    if(hasHeader && constraint.length() > 0) items.add(0, new ContentItem(headerMeta, 0));

                }
                else{

                    // No match leaves a single null-JSON placeholder, and because filteredItems is
                    // then empty, getItemViewType returns TYPE_EMPTY for it.
                    items.add(new ContentItem(null, 0));
                }

                // A full refresh is used because the row count and the row types can all change.
                notifyDataSetChanged();

        }
    };
}
