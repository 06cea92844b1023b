/*
 * RecyclerView adapter for schedule rows, keeping the list it is given as is. getItemViewType
 * picks one of three layouts from each entry's flags, and onBindViewHolder fills the matching
 * holder. Date rows get a heading built from the entry's date string, and the empty-state row
 * picks its message from the network state.
 */
package de.talbevia.admin.rijsge.modules.garbage.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.viewholder.EmptyViewHolder;
import de.talbevia.admin.rijsge.modules.garbage.overview.GarbageSectionHolder;
import de.talbevia.admin.rijsge.modules.municipal.garbage.district.model.ScheduleEntry;
import de.talbevia.admin.rijsge.modules.municipal.garbage.district.viewholder.ScheduleViewHolder;
import de.talbevia.admin.rijsge.services.DateFormatter;
import de.opwoco.android.lunamas.util.NetworkUtils;

import java.util.List;
import java.util.Locale;

/**
 * Shows schedule entries with date section rows; empty-row entries become an empty-state row.
 */
public class GarbageScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, so the owner's changes to this list show up after a notify call.
     */
    private List<ScheduleEntry> items;
    private TitanApp app;

    public GarbageScheduleAdapter(List<ScheduleEntry> items) {
        this.app = TitanApp.getInstance();
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == 1) {
            LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.viewholder_empty_view, parent, false);
            viewHolder = new EmptyViewHolder(v);
        } else if (viewType == 2) {
            LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.viewholder_garbage_section, parent, false);
            viewHolder = new GarbageSectionHolder(v);
        } else {
            LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.viewholder_garbage_schedule, parent, false);
            viewHolder = new ScheduleViewHolder(v);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {

        final ScheduleEntry entry = items.get(i);

        if (viewHolder instanceof ScheduleViewHolder) {
            ((ScheduleViewHolder) viewHolder).bind(entry);
        } else if (viewHolder instanceof GarbageSectionHolder) {

            // entry.getDate() is expected in "dd.MM.yyyy", the form ScheduleParseTask produces.
            String formattedDate = DateFormatter.formatDate(entry.getDate(), "dd.MM.yyyy", Locale.getDefault());
            // The heading is the formatted date, then ": ", then the raw date string.
            formattedDate += ": " + entry.getDate();
            ((GarbageSectionHolder) viewHolder).bind(formattedDate);
        } else if (viewHolder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) viewHolder;

            // When offline, the network message is shown instead of the empty-list title.
            if (!NetworkUtils.isNetworkAvailable(app)) {
                emptyViewHolder.showMessage(app.getString(R.string.network_unavailable_short));
            } else {
                emptyViewHolder.showMessage(app.getString(R.string.apptitan_empty_list_title));
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 1: empty view, 2: date section, 0: schedule entry
        int viewType = 0;

        ScheduleEntry entry = items.get(position);
        // isEmptyRow is checked first, so an entry flagged both as empty row and date row shows the
        // empty view.
        if (entry.isEmptyRow()) {
            viewType = 1;
        } else if (entry.isDateRow()) {
            viewType = 2;
        }
        return viewType;
    }

}
