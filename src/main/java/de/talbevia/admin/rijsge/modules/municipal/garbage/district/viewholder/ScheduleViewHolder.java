package de.talbevia.admin.rijsge.modules.municipal.garbage.district.viewholder;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.modules.municipal.garbage.district.model.ScheduleEntry;
import de.talbevia.admin.rijsge.uielements.ApptitanTextView;

/**
 * Row for one variant entry; the icon is chosen by variant id.
 */
public class ScheduleViewHolder extends RecyclerView.ViewHolder {

	/**
	 * Data
	 */
	private ScheduleEntry schedule;

	/**
	 * View
	 */
	private ApptitanTextView titleView;
	private ApptitanTextView dateView;
	private ImageView iconView;

	public ScheduleViewHolder(LinearLayout v){
		super(v);
		this.titleView = (ApptitanTextView) v.findViewById(R.id.item_garbage_district_schedule_title);
		this.dateView = (ApptitanTextView) v.findViewById(R.id.item_garbage_district_schedule_date);
		this.iconView = (ImageView) v.findViewById(R.id.item_garbage_district_schedule_icon);
	}

	/**
	 * Binds the schedule information into the viewholder
	 * and display it on the list.
	 *
	 * @param schedule
	 * 	The schedule information.
	 */
	public void bind(ScheduleEntry schedule){
		this.schedule = schedule;
		this.titleView.setString(schedule.getVariantTitle());

		// Set the icon depending on the variant of the schedule.
		switch (schedule.getVariantId()) {

			case 1:
				this.iconView.setImageResource(R.drawable.ic_garbage_grey);
				break;

			case 2:
				this.iconView.setImageResource(R.drawable.ic_garbage_brown);
				break;

			case 3:
				this.iconView.setImageResource(R.drawable.ic_garbage_blue);
				break;

			case 4:
				this.iconView.setImageResource(R.drawable.ic_garbage_yellow);
				break;

			// Bulky waste
			case 5:
				this.iconView.setImageResource(R.drawable.ic_garbage_sperrmuell);
				break;

			// Other variants show no icon rather than the one of a recycled row.
			default:
				this.iconView.setImageDrawable(null);
				break;
		}
	}
}
