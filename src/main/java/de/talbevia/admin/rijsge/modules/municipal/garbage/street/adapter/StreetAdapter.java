package de.talbevia.admin.rijsge.modules.municipal.garbage.street.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.viewholder.EmptyViewHolder;
import de.talbevia.admin.rijsge.modules.garbagestreet.adapter.StreetViewHolder;
import de.talbevia.admin.rijsge.modules.garbagestreet.model.StreetItem;
import de.talbevia.admin.rijsge.uielements.fastScroller.SectionIndexer;
import de.opwoco.android.lunamas.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Street list with text filtering. items is the list shown, allItems is the unfiltered copy, and a
 * placeholder row stands in for an empty result.
 */
public class StreetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable, SectionIndexer {

	/**
	 * Data
	 */
	private List<StreetItem> items;
	private ArrayList<StreetItem> allItems;
	private ArrayList<StreetItem> filteredItems;

	/**
	 * Filter
	 */
	private Filter filter;

	/**
	 * Utils
	 */
	private TitanApp app = TitanApp.getInstance();

	/**
	 * constructor for the StreetAdapter
	 *
	 * @param items
	 * 	The list of items
	 */
	public StreetAdapter(List<StreetItem> items){
		this.items = items;
		// Copies are taken so that clearing or replacing items during filtering never loses the
		// full set.
		this.allItems = new ArrayList<>(items);
		this.filteredItems = new ArrayList<>(items);

		// Filter
		this.filter = new StreetFilter();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder vh;

		// Inflate the viewholder depending on the type
		if (viewType == 1) {
			// Type 1 is the placeholder row and shows either a no-network message or an empty-list
			// message.
			LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_empty_view, parent, false);
			vh = new EmptyViewHolder(v);

		} else {
			LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_garbage_street, parent, false);
			vh = new StreetViewHolder(v);
		}

		return vh;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		StreetItem item = this.items.get(position);

		// Bind the information depending on the viewholder type
		if (holder instanceof StreetViewHolder){
			((StreetViewHolder)holder).bind(item);

		} else if (holder instanceof EmptyViewHolder) {
			EmptyViewHolder vh = (EmptyViewHolder) holder;

			// Checked at bind time, so the message matches the connectivity state when the row is
			// drawn.
			if (!NetworkUtils.isNetworkAvailable(this.app)) {
				vh.showMessage(this.app.getString(R.string.network_unavailable_short));

			} else {
				vh.showMessage(this.app.getString(R.string.apptitan_empty_list_title));
			}
		}
	}

	@Override
	public int getItemCount() {
		return this.items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Must stay in line with onCreateViewHolder: 1 means placeholder, 0 means street.
		return this.items.get(position).isPlaceholder() ? 1 : 0;
	}

	@Override
	public Filter getFilter() {
		if (this.filter == null) {
			this.filter = new StreetFilter();
		}
		return this.filter;
	}

	/**
	 * Method that returns the section letter used for
	 * the large scroll section.
	 *
	 * @param position
	 * 	The current position of the adapter which maps onto
	 * 	a certain title of an item.
	 * @return
	 * 	The section letter
	 */
	@Override
	public String getSectionName(int position) {

		// Reads the items shown, so while a filter is active the letter follows the filtered
		// positions; an empty title throws here.
		StreetItem item = this.items.get(position);
		String firstLetter = item.getTitle().substring(0, 1);
		firstLetter = firstLetter.toUpperCase();

		return firstLetter;
	}

	/**
	 * The StreetFilter class performs searching through all
	 * streets by street title or district title.
	 */
	private class StreetFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			// Check if we even need to do the filtering and return
			// all of the streets instead.
			String filterString = constraint.toString().toLowerCase();
			if (filterString.length() == 0) {
				// A fresh copy, so publishResults can later clear items without touching allItems.
				ArrayList<StreetItem> list = new ArrayList<>(allItems);
				results.values = list;
				results.count = list.size();
			} else {

				// Perform the filtering
				ArrayList<StreetItem> list = new ArrayList<>(allItems);
				List<StreetItem> filteredList = new ArrayList<>();

				// Loop through all items and filter items
				for (StreetItem item : list) {

					String streetTitle = item.getTitle();
					String districtTitle = item.getDistrictTitle();

					// Filter here
					if ((streetTitle != null && streetTitle.toLowerCase().contains(filterString)) || districtTitle != null && districtTitle.toLowerCase().contains(filterString)){
						filteredList.add(item);
					}

					// Store results
					results.values = filteredList;
					results.count = filteredList.size();
				}
			}

			return results;
		}

		/**
		 * Notify about filtered list to ui
		 *
		 * @param constraint text
		 * @param results filtered result
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			// Runs on the UI thread with the list produced by performFiltering.
			filteredItems = (ArrayList<StreetItem>) results.values;
			// This clears the list currently shown, which can be a list produced by an earlier
			// filter; allItems is never affected.
			items.clear();

			// Only add the filtered items to the original list
			if (filteredItems != null && filteredItems.size() > 0) {
				// The adapter now refers to the result list itself, so the next clear() empties
				// this list.
				items = filteredItems;

			} else {

				// add an empty placeholder
				StreetItem streetItem = new StreetItem();
				streetItem.setPlaceholder(true);
				streetItem.setTitle(app.getString(R.string.apptitan_empty_list_title));

				items.add(streetItem);
			}

			// Notify the adapter about the new list of items
			notifyDataSetChanged();
		}
	}
}
