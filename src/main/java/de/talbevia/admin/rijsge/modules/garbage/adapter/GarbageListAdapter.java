package de.talbevia.admin.rijsge.modules.garbage.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.modules.garbage.reminder.model.GarbageReminder;
import de.talbevia.admin.rijsge.modules.garbage.reminder.ui.ReminderItemHolder;
import de.talbevia.admin.rijsge.modules.garbage.reminder.ui.ReminderPlaceholderHolder;
import de.talbevia.admin.rijsge.modules.garbage.overview.GarbageSectionHolder;
import de.talbevia.admin.rijsge.viewholder.EmptyViewHolder;
import de.opwoco.android.lunamas.util.NetworkUtils;

import java.util.List;

/**
 * Shows one flat list of GarbageReminder rows; the row kind is chosen from each item's flags in
 * getItemViewType, so the list order defines the screen layout.
 */
public class GarbageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<GarbageReminder> items;
    private TitanApp app = TitanApp.getInstance();

    public GarbageListAdapter(List<GarbageReminder> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        // View types come from getItemViewType: 1 empty row, 2 section row, 3 header row, anything
        // else falls through to a reminder row.
        if (viewType == 1) {
            LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.viewholder_empty_view, parent, false);
            vh = new EmptyViewHolder(view);
        }

        else if (viewType == 2) {
            LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.viewholder_garbage_section, parent, false);
            vh = new GarbageSectionHolder(view);
        }

        else if (viewType == 3) {
            LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.viewholder_garbage_reminder_header, parent, false);
            vh = new ReminderPlaceholderHolder(view);
        }

        else {
            LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.viewholder_garbage_reminder, parent, false);
            vh = new ReminderItemHolder(view);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder kind reads the item at the position, so the list must hold an entry even
        // for header and empty rows.
        GarbageReminder item = items.get(position);

        if (holder instanceof ReminderItemHolder) {
            ((ReminderItemHolder) holder).bind(item, this);
        }

        else if (holder instanceof GarbageSectionHolder) {
            ((GarbageSectionHolder) holder).bind(app.getString(R.string.service_garbage_district) + ": " + item.getDistrictName());
        }

        else if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder evh = (EmptyViewHolder) holder;

            if (!NetworkUtils.isNetworkAvailable(app)) {
                evh.showMessage(app.getString(R.string.network_unavailable_short));
            } else {
                evh.showMessage(app.getString(R.string.apptitan_empty_list_title));
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        GarbageReminder item = items.get(position);
        // Flags are tested in order, so an item with several flags set takes the first match:
        // empty row wins over section row, section row over header row.
        return item.isEmptyRow() ? 1 : item.isSectionRow() ? 2 : item.isHeaderRow() ? 3 : 0;
    }

    // Returns true when the section entry before the item was removed as well
    public boolean removeItem(GarbageReminder item) {
        // Assumes the item is present and not at index 0; a missing item gives -1 and index 0
        // gives -1 for the lookup, both throwing.
        int index = items.indexOf(item);
        GarbageReminder before = items.get(index - 1);
        GarbageReminder after = index + 1 < items.size() ? items.get(index + 1) : null;
        int updateType = 1;
        boolean removeParent = false;

        // A section row before the item with no further item, or another section row after
        // it, means the item was the last one under its section, so the section entry goes too.
        if (before.isSectionRow() && (after == null || after.isSectionRow())) {
            removeParent = true;
            updateType = 2;
            // The section entry sits at index - 1, so removing it first shifts the item down to
            // index - 1 before it is removed.
            items.remove(before);
        }

        items.remove(item);

        // When two rows went, the notification starts at the section's old position, index - 1.
        if (updateType == 2) {
            notifyItemRangeRemoved(index - 1, updateType);
        } else {
            notifyItemRemoved(index);
        }

        return removeParent;
    }

    public void insertItem(GarbageReminder item, int index) {
        // Index must be within 0 to size inclusive, otherwise the list throws.
        items.add(index, item);
        notifyDataSetChanged();
    }

    public int indexOfItem(GarbageReminder item) {
        return items.indexOf(item);
    }

    public GarbageReminder getItem(int index) {
        return items.get(index);
    }
}
