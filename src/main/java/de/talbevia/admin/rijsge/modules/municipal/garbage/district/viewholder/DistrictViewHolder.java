package de.talbevia.admin.rijsge.modules.municipal.garbage.district.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.modules.garbage.calendar.ui.fragment.GarbageDistrictDetailFragment;
import de.talbevia.admin.rijsge.modules.municipal.garbage.district.model.District;
import de.talbevia.admin.rijsge.transition.TransitionMode;
import de.talbevia.admin.rijsge.uielements.ApptitanTextView;

/**
 * Row for one district; a tap opens that district's detail screen and adds it to the back stack.
 */
public class DistrictViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	/**
	 * View
	 */
	private ApptitanTextView titleView;

	/**
	 * Data
	 */
	private District district;

	/**
	 * Utils
	 */
	private TitanApp app = TitanApp.getInstance();

	public DistrictViewHolder(LinearLayout v){
		super(v);

		// Looked up once, because RecyclerView reuses this holder for other districts.
		this.titleView = (ApptitanTextView) v.findViewById(R.id.item_garbage_district_title);

		// Setup listener for click events
		v.setOnClickListener(this);
	}

	/**
	 * Binds a District to the viewholder to
	 * display the information of the District.
	 *
	 * @param district
	 * 	The Districts with the information to display.
	 */
	public void bind(District district){

		// Store the district for further use
		this.district = district;

		// Fill in the viewholders items
		if (this.app.hasText(district.getTitle())) {
			// The localized district label is prefixed to the title.
			this.titleView.setString(app.getResources().getString(R.string.service_garbage_district) + " " + district.getTitle());
			this.titleView.setVisibility(View.VISIBLE);

		} else {
			// Hidden for an untitled district; a recycled holder shows it again for a titled one.
			this.titleView.setVisibility(View.GONE);
		}
	}

	/**
	 * Handle the click on the viewholder
	 */
	@Override
	public void onClick(View view) {
		// Needs bind() to have run first; otherwise district is null.
		TitanApp.getInstance().getActivity().showFragment(GarbageDistrictDetailFragment.newInstance(this.district.getTitle(), this.district.getDistrictId(), this.district.getModuleId()), TransitionMode.REPLACE_WITH_BACKSTACK);

	}
}
