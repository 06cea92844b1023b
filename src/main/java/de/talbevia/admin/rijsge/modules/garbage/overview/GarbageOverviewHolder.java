/*
 * Binds the garbage overview row: three menu buttons send their clicks to this holder, and each
 * button opens a list or reminder fragment built from the title of the current selection. The
 * clearance container and the spinner are only looked up here; filling or toggling them happens
 * outside this class. The selection field must be assigned before any click, because every button
 * branch reads its title.
 */
package de.talbevia.admin.rijsge.modules.garbage.overview;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.modules.garbage.calendar.ui.fragment.GarbageDistrictListFragment;
import de.talbevia.admin.rijsge.modules.garbage.fragment.GarbageReminderFragment;
import de.talbevia.admin.rijsge.modules.garbagestreet.ui.GarbageStreetListFragment;
import de.talbevia.admin.rijsge.modules.garbage.model.DistrictSelection;
import de.talbevia.admin.rijsge.transition.TransitionMode;

/**
 * Holder with the garbage menu entries (street, district, reminder), the next clearance
 * container and a loading spinner.
 */
public class GarbageOverviewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public LinearLayout nextClearanceContainer;
    public ProgressBar loadingBar;

    /**
     * Set from outside; onClick reads getTitle() from it on every button press, so a null
     * selection fails at the first click.
     */
    public DistrictSelection selection;

    /**
     * Each findViewById searches inside itemView, so the layout must contain all three button ids,
     * otherwise the lookup returns null and setOnClickListener throws.
     */
    public GarbageOverviewHolder(LinearLayout itemView) {
        super(itemView);

        // map menu entries to views
        View streetButton = itemView.findViewById(R.id.viewholder_garbage_street_button);
        View districtButton = itemView.findViewById(R.id.viewholder_garbage_district_button);
        View reminderButton = itemView.findViewById(R.id.viewholder_garbage_reminder_button);
        streetButton.setOnClickListener(this);
        districtButton.setOnClickListener(this);
        reminderButton.setOnClickListener(this);

        this.nextClearanceContainer = (LinearLayout) itemView.findViewById(R.id.viewholder_garbage_next_clearance_container);
        this.loadingBar = (ProgressBar) itemView.findViewById(R.id.garbage_overview_loading);
    }

    @Override
    public void onClick(View v) {
        // Stays null for a view id outside the three cases, so such a click shows nothing.
        Fragment nextFragment = null;

        // find chosen option
        switch (v.getId()) {
            case R.id.viewholder_garbage_street_button:
                nextFragment = GarbageStreetListFragment.newInstance(this.selection.getTitle());
                break;
            case R.id.viewholder_garbage_district_button:
                nextFragment = GarbageDistrictListFragment.newInstance(this.selection.getTitle());
                break;
            case R.id.viewholder_garbage_reminder_button:
                nextFragment = GarbageReminderFragment.newInstance(this.selection.getTitle());
                break;

        }

        // if chosen option exists - show the corresponding fragment
        if (nextFragment != null) {
            TitanApp.getInstance().getActivity().showFragment(nextFragment, TransitionMode.REPLACE_WITH_BACKSTACK);
        }
    }
}
