/*
 * Shows one street as a row in the street list and, when the row is tapped, opens the detail
 * screen for that street's district, replacing the current screen and adding the change to the
 * back stack. The constructor looks up the two text views and registers the holder as the row's
 * click listener. bind stores the item, and the later click reads the title, district id and
 * module id from it.
 */
package de.talbevia.admin.rijsge.modules.garbagestreet.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.modules.garbage.calendar.ui.fragment.GarbageDistrictDetailFragment;
import de.talbevia.admin.rijsge.modules.garbagestreet.model.StreetItem;
import de.talbevia.admin.rijsge.transition.TransitionMode;
import de.talbevia.admin.rijsge.uielements.ApptitanTextView;

/**
 * StreetViewHolder
 * <p/>
 * Shows a street entry; a click opens the detail of the street's district.
 */
public class StreetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Set by bind and read by onClick, so a row must be bound before it can be clicked.
     */
    private StreetItem item;
    private ApptitanTextView titleView;
    private ApptitanTextView districtView;

    public StreetViewHolder(LinearLayout layout) {

        super(layout);

        titleView = (ApptitanTextView) layout.findViewById(R.id.item_garbage_street_title);
        districtView = (ApptitanTextView) layout.findViewById(R.id.item_garbage_street_district_title);
        layout.setOnClickListener(this);

    }

    public void bind(StreetItem item) {

        this.item = item;
        titleView.setString(item.getTitle());

    }

    @Override
    public void onClick(View v) {

        TitanApp.getInstance().getActivity().showFragment(GarbageDistrictDetailFragment.newInstance(this.item.getTitle(), this.item.getDistrictId(), this.item.getModuleId()), TransitionMode.REPLACE_WITH_BACKSTACK);

    }

}
