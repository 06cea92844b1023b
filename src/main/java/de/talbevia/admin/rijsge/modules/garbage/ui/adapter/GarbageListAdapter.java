/*
 * RecyclerView adapter for a list of districts that can be narrowed with a text filter. The
 * constructor keeps the given list as items and copies it into originalItems, so every filter run
 * starts from the full set. ItemFilter matches titles by case-insensitive substring, and
 * publishResults swaps items for the result. An empty result becomes a single placeholder
 * District, which is drawn with the empty view.
 */
package de.talbevia.admin.rijsge.modules.garbage.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.viewholder.EmptyViewHolder;
import de.talbevia.admin.rijsge.modules.municipal.garbage.district.model.District;
import de.talbevia.admin.rijsge.modules.municipal.garbage.district.viewholder.DistrictViewHolder;
import de.opwoco.android.lunamas.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class GarbageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Starts as the caller's own list object; after a filter it is the filtered list.
     */
    private List<District> items;
    /**
     * Snapshot taken at construction; later changes to the caller's list are not seen by the
     * filter.
     */
    private ArrayList<District> originalItems;
    private ArrayList<District> filteredItems;
    private TitanApp app;

    private Filter filter;

    public GarbageListAdapter(List<District> districts) {
        this.app = TitanApp.getInstance();
        this.items = districts;
        this.originalItems = new ArrayList<>(districts);
        this.filteredItems = new ArrayList<>(districts);
        // Created up front, so getFilter's null check only matters if filter is cleared later.
        this.filter = new ItemFilter();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // Type 1 comes from getItemViewType for placeholder districts.
        if (viewType == 1) {
            LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.viewholder_empty_view, parent, false);
            viewHolder = new EmptyViewHolder(v);
        } else {
            LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.viewholder_garbage_district, parent, false);
            viewHolder = new DistrictViewHolder(v);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {

        final District item = items.get(i);

        if (viewHolder instanceof DistrictViewHolder) {
            ((DistrictViewHolder) viewHolder).bind(item);
        } else if (viewHolder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) viewHolder;

            // When offline, the network message replaces the placeholder's title.
            if (!NetworkUtils.isNetworkAvailable(app)) {
                emptyViewHolder.showMessage(app.getString(R.string.network_unavailable_short));
            } else {
                emptyViewHolder.showMessage(item.getTitle());
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 0;

        District item = items.get(position);

        // placeholder entries are shown with the empty view
        if (item.isPlaceholder()) {
            viewType = 1;
        }

        return viewType;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ItemFilter();
        }

        return filter;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // Lower-casing both sides makes the match case-insensitive; with originalItems "North"
            // and "South", the constraint "NO" becomes "no" and keeps only "North".
            String filterString = constraint.toString().toLowerCase();

            // An empty constraint returns a copy of every original district.
            if (filterString.length() == 0) {
                ArrayList<District> list = new ArrayList<>(originalItems);
                results.values = list;
                results.count = list.size();
            } else {
                ArrayList<District> list = new ArrayList<>(originalItems);
                ArrayList<District> newList = new ArrayList<>();

                for (District item : list) {
                    String district = item.getTitle();
                    // Districts with a null title never match a non-empty constraint.
                    if (district != null && district.toLowerCase().contains(filterString)) {
                        newList.add(item);
                    }

                    // These assignments sit inside the loop, so with no originalItems
                    // results.values stays null, and publishResults then shows the placeholder.
                    results.values = newList;
                    results.count = newList.size();
                }
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            filteredItems = (ArrayList<District>) results.values;

            // Empties whatever list items refers to at this point; on the first filter that is the
            // list passed to the constructor.
            items.clear();

            if (filteredItems != null && filteredItems.size() > 0) {
                // items becomes the result list itself, and the next clear() empties that list.
                items = filteredItems;
            } else {
                District district = new District();
                district.setPlaceholder(true);
                // The placeholder goes into the list that was just cleared, so it is the only row.
                district.setTitle(app.getString(R.string.apptitan_empty_list_title));
                items.add(district);
            }

            notifyDataSetChanged();
        }

    }
}
