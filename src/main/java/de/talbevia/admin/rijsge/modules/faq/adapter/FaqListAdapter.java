/*
 * Feeds an FAQ RecyclerView from a list of FeedItem rows and lets a search filter narrow it. The
 * constructor copies the given lists. getItemViewType picks a row kind from each item's type code
 * and from the stub and filter state. onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it from items. FaqFilter matches text against allItems off the main
 * thread, and publishResults then swaps items and filteredItems, which getItemViewType reads
 * afterwards. Taps on question rows open FaqDetailFragment, and taps on category rows open a
 * nested FaqListFragment through the app's activity.
 */
package de.talbevia.admin.rijsge.modules.faq.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.modules.faq.fragment.FaqDetailFragment;
import de.talbevia.admin.rijsge.modules.faq.fragment.FaqListFragment;
import de.talbevia.admin.rijsge.modules.news.model.FeedItem;
import de.talbevia.admin.rijsge.transition.TransitionMode;
import de.talbevia.admin.rijsge.transition.ViewType;
import de.talbevia.admin.rijsge.uielements.ApptitanTextView;
import de.talbevia.admin.rijsge.uielements.titanList.TitanImageView;

import java.util.ArrayList;

import org.json.JSONObject;

public class FaqListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private int layoutId;
    /**
     * Rows currently shown; getItemCount, getItemViewType and onBindViewHolder all index this
     * list, and publishResults replaces it with the filter result.
     */
    private ArrayList<FeedItem> items;
    /**
     * Full list the filter searches; FaqListFragment passes its complete item list here, so
     * matches can come from rows not currently shown.
     */
    private ArrayList<FeedItem> allItems;
    /**
     * Last filter result; it starts as a copy of the shown rows, and when it is empty
     * getItemViewType renders every row as the empty view.
     */
    private ArrayList<FeedItem> filteredItems;
    /**
     * The module's JSON; its meta block gives the detail headings, and it is handed on as the
     * config of a category's sub-list and as the header item's data.
     */
    private JSONObject headerJson;
    private boolean hasHeader;
    private TitanApp app = TitanApp.getInstance();
    private Context context;
    private Filter filter;
    /**
     * Null when meta or its key is missing, because optString is given null as fallback;
     * FaqDetailFragment then hides the matching heading view.
     */
    private String answerTitle;
    private String questionTitle;

    public FaqListAdapter(Context context, int layoutId, ArrayList<FeedItem> items, ArrayList<FeedItem> allItems, boolean hasHeader, JSONObject json) {
        // Each list is copied, so clearing or refilling them in publishResults leaves the caller's
        // lists untouched.
        this.items = new ArrayList(items);
        this.allItems = new ArrayList(allItems);
        this.filteredItems = new ArrayList(items);
        this.filter = new FaqFilter();
        this.headerJson = json;
        this.context = context;
        this.layoutId = layoutId;
        this.hasHeader = hasHeader;

        JSONObject meta = headerJson.optJSONObject("meta");
        if(meta != null) {
            this.questionTitle = meta.optString("title_question", null);
            this.answerTitle = meta.optString("title_answer", null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // The plain question layout is inflated up front and used only when no other row kind
        // matches.
        LinearLayout itemView = (LinearLayout)
                LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_module_faq_list, viewGroup, false);

        RecyclerView.ViewHolder vh;

        if (viewType == ViewType.TYPE_HEADER.ordinal()) {
            LinearLayout header = (LinearLayout) LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.recycler_view_header_image, viewGroup, false);
            vh = new HeaderViewHolder(header);
        } else if (viewType == ViewType.TYPE_EMPTY.ordinal()) {
            LinearLayout empty = (LinearLayout) LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.viewholder_titan_empty_view, viewGroup, false);
            vh = new EmptyViewHolder(empty);
        } else if(viewType == ViewType.TYPE_SECTION.ordinal()) {
            LinearLayout section = (LinearLayout) LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_module_contact_list_section_header, viewGroup, false);
            vh = new SectionViewHolder(section);
        } else if(viewType == ViewType.TYPE_CATEGORY.ordinal()) {
            // Category rows reuse the question-row layout, so both holders look up
            // faq_list_item_title.
            LinearLayout category = (LinearLayout) LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_module_faq_list, viewGroup, false);
            vh = new CategoryViewHolder(category);
        } else {
            vh = new ItemViewHolder(itemView);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder ivh = (ItemViewHolder) holder;
            FeedItem item = items.get(position);
            ivh.item = item;
            // A missing question shows as an empty title rather than null.
            String title = (item.getQuestion() != null) ? item.getQuestion() : "";
            ivh.title.setString(title);
        } else if (holder instanceof CategoryViewHolder) {
            CategoryViewHolder cvh = (CategoryViewHolder) holder;
            cvh.item = items.get(position);

            String title = cvh.item.getCategory();
            // general_category is a key rather than a display name, so it is swapped for the
            // localized string.
            if(title.equals("general_category")){
                title = context.getString(R.string.contact_general_categoty);
            }

            cvh.title.setString(title);
        } else if (holder instanceof SectionViewHolder) {
            SectionViewHolder svh = (SectionViewHolder) holder;
            svh.item = items.get(position);

            // An item without a category has an empty one here, and its title is null.
            String title = svh.item.getCategory();
            if("general_category".equals(title)){
                title = context.getString(R.string.contact_general_categoty);
            }

            svh.sectionTitle.setText(title);
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder hvh = (HeaderViewHolder) holder;
            // Only the item is stored; the header image view is not filled here.
            hvh.item = items.get(position);
        } else if (holder instanceof EmptyViewHolder) {
        }
    }

    @Override
    public int getItemCount() {
        // The empty stub and any header item count as rows, so an empty result still yields one
        // row.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        FeedItem item = items.get(position);
        // The single JSON-less item is the stub added by publishResults or the fragment, and an
        // empty filter result turns any row into the empty view; this test comes first so a stub
        // is not treated as a header or typed row.
        if ((item.getJson() == null && items.size() == 1) || filteredItems.size() == 0) {
            return ViewType.TYPE_EMPTY.ordinal();
        } else if (isHeaderPosition(position)) {
            return ViewType.TYPE_HEADER.ordinal();
        } else if (item.getType() == 0) {
            return ViewType.TYPE_CATEGORY.ordinal();
        } else if (item.getType() == 2) {
            return ViewType.TYPE_SECTION.ordinal();
        } else {
            return ViewType.TYPE_ITEM.ordinal();
        }
    }

    private boolean isHeaderPosition(int position) {
        return hasHeader && position == 0;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new FaqFilter();
        }
        return filter;
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TitanImageView headerImage;
        public FeedItem item;

        public HeaderViewHolder(LinearLayout v) {
            super(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // nothing special happens here.
                }
            });
            headerImage = (TitanImageView) v.findViewById(R.id.recycler_header_image);
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        public FeedItem item;
        ApptitanTextView title;

        public ItemViewHolder(LinearLayout v) {
            super(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item is read at click time, since holders are recycled and rebound to
                    // other positions.
                    FeedItem item = ItemViewHolder.this.item;
                    // placeholder items (without JSON) are ignored
                    if (item.getJson() != null) {
                        // The question becomes the detail screen's title, and the meta headings
                        // are passed along for its labels.
                        Fragment fragment = FaqDetailFragment.newInstance(item.getQuestion(), item, questionTitle, answerTitle);
                        app.getActivity().showFragment(fragment, TransitionMode.REPLACE_WITH_BACKSTACK);
                    }
                }
            });

            title = (ApptitanTextView) v.findViewById(R.id.faq_list_item_title);
        }
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        public FeedItem item;
        ApptitanTextView title;

        public CategoryViewHolder(LinearLayout v) {
            super(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FeedItem item = CategoryViewHolder.this.item;
                    // placeholder items (without JSON) are ignored
                    if (item.getJson() != null) {
                        // Opens the same module JSON as a nested list with type 1, titled with the
                        // category, which sends that fragment's buildLists into its non-FAQ
                        // branch.
                        Fragment fragment = FaqListFragment.newInstance(item.getCategory(), headerJson, 1);
                        app.getActivity().showFragment(fragment, TransitionMode.REPLACE_WITH_BACKSTACK);
                    }
                }
            });
            title = (ApptitanTextView) v.findViewById(R.id.faq_list_item_title);
        }
    }

    class SectionViewHolder extends RecyclerView.ViewHolder {
        public FeedItem item;
        TextView sectionTitle;

        public SectionViewHolder(LinearLayout v) {
            super(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            sectionTitle = (TextView) v.findViewById(R.id.contact_list_item_section_title);
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {
        ApptitanTextView emptyView;

        public EmptyViewHolder(LinearLayout v) {
            super(v);
            emptyView = (ApptitanTextView) v.findViewById(R.id.apptitan_empty_view);
            emptyView.setTextColor(TitanApp.getInstance().getThemeColors().getTextColor());
        }
    }

    private class FaqFilter extends Filter {
        /**
         * Runs off the main thread, so it reads only a copy of allItems and builds new lists,
         * leaving items alone until publishResults.
         */
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // Lowercasing both sides makes the match case-insensitive, so "Login" finds "login" in
            // an answer.
            final String filterString = constraint.toString().toLowerCase();

            if (filterString == null || filterString.length() == 0) {
                // no filterString means list should show all items
                ArrayList<FeedItem> filteredList = new ArrayList(allItems);
                results.values = filteredList;
                results.count = filteredList.size();
                return results;
            }

            // original full list
            ArrayList pool = new ArrayList(allItems);
            ArrayList filteredList = new ArrayList();

            // keep the items whose question or answer contains the filter string
            for (Object o : pool) {
                FeedItem item = (FeedItem) o;
                String question = item.getQuestion();
                String answer = item.getAnswer();

                if ((question != null && question.toLowerCase().contains(filterString)) ||
                        (answer != null && answer.toLowerCase().contains(filterString))) {
                    filteredList.add(item);
                }

                // The results are refreshed on each pass and end up holding the full match list;
                // with an empty pool they stay unset and publishResults receives null.
                results.values = filteredList;
                results.count = filteredList.size();
            }

            return results;
        }

        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast is unchecked; performFiltering stores an ArrayList of FeedItem here when it
            // finds items to check.
            filteredItems = (ArrayList<FeedItem>) results.values;
            // fill the recyclerView with the filtered list items - or an empty list stub
            if(!items.equals(filteredItems)) {
                items.clear();
                if(filteredItems != null && filteredItems.size() > 0) {
                    // items now shares the result list, so the header added next also appears in
                    // filteredItems.
                    items = filteredItems;
                    // attach the header item
                    if (hasHeader) {
                        items.add(0, new FeedItem(headerJson, 0));
                    }
                } else {
                    // prepare an empty item as stub
                    FeedItem emptyItem = new FeedItem(null, 0);
                    // A single item with null JSON is what getItemViewType turns into the empty
                    // view.
                    items.add(emptyItem);
                }
                // Positions can change arbitrarily, so the whole list is rebound.
                notifyDataSetChanged();
            }
        }
    }
}
