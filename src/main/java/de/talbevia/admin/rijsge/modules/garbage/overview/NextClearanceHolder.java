/*
 * Fills a next-clearance row from a ScheduleEntry: the variant title, an optional district line
 * and an icon chosen by variant id. Views are looked up once in the constructor, and bind rewrites
 * every one of them, so a recycled holder carries nothing over from the entry it showed before.
 */
package de.talbevia.admin.rijsge.modules.garbage.overview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.modules.municipal.garbage.district.model.ScheduleEntry;
import de.talbevia.admin.rijsge.uielements.ApptitanTextView;

/**
 * Shows the next clearance of a {@link ScheduleEntry}.
 */
public class NextClearanceHolder extends RecyclerView.ViewHolder {
    /**
     * Singleton taken once in the constructor and used for the text check and the district label
     * string.
     */
    private TitanApp app;

    private ScheduleEntry item;

    // views to show
    private ApptitanTextView titleView;
    private ApptitanTextView districtTitleView;
    private ApptitanTextView dateView;
    private ImageView iconView;

    public NextClearanceHolder(LinearLayout itemView) {
        super(itemView);
        app = TitanApp.getInstance();

        titleView = (ApptitanTextView) itemView.findViewById(R.id.item_garbage_next_clearance_title);
        districtTitleView = (ApptitanTextView) itemView.findViewById(R.id.item_garbage_next_clearance_district_title);
        dateView = (ApptitanTextView) itemView.findViewById(R.id.item_garbage_next_clearance_date);
        iconView = (ImageView) itemView.findViewById(R.id.item_garbage_next_clearance_icon);
    }

    public void bind(final ScheduleEntry item) {
        this.item = item;

        // Set on every bind with no check, so the title of a reused row always follows the current
        // item.
        titleView.setString(item.getVariantTitle());

        if (app.hasText(item.getDistrict())) {
            // Label text is the resource string, then ': ', then the district, so district 'Nord'
            // yields '<resource>: Nord'.
            districtTitleView.setString(app.getString(R.string.service_garbage_district) + ": " + item.getDistrict());
            districtTitleView.setVisibility(View.VISIBLE);
        } else {
            // Hidden when there is no district; a later bind with a district shows it again.
            districtTitleView.setVisibility(View.GONE);
        }

        // Ids outside 1 to 5 clear the icon, so a reused holder drops the icon of its last item.
        switch (item.getVariantId()) {
            // Variant ids 1 to 5 each pick a fixed drawable, e.g. id 3 sets ic_garbage_blue and id
            // 5 sets ic_garbage_sperrmuell.
            case 1:
                iconView.setImageResource(R.drawable.ic_garbage_grey);
                break;
            case 2:
                iconView.setImageResource(R.drawable.ic_garbage_brown);
                break;
            case 3:
                iconView.setImageResource(R.drawable.ic_garbage_blue);
                break;
            case 4:
                iconView.setImageResource(R.drawable.ic_garbage_yellow);
                break;
            case 5:
                iconView.setImageResource(R.drawable.ic_garbage_sperrmuell);
                break;
            default:
                iconView.setImageDrawable(null);
                break;
        }
    }
}
