package de.talbevia.admin.rijsge.modules.garbage.overview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;

/**
 * Holder which displays a section title.
 */
public class GarbageSectionHolder extends RecyclerView.ViewHolder {
    private TextView titleView;

    public GarbageSectionHolder(LinearLayout itemView) {
        super(itemView);

        this.titleView = (TextView) itemView.findViewById(R.id.item_garbage_section_title);
    }

    public void bind(String title) {
        TitanApp app = TitanApp.getInstance();

        // An empty title hides the view; a later bind with a title shows it again.
        if (!app.hasText(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }
        titleView.setText(title);
        // Color follows the app's primary color preference at bind time.
        titleView.setTextColor(app.getThemeColors().getPrimaryColor());
    }
}
