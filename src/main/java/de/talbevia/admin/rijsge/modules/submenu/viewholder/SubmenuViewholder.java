/*
 * Binds a dashboard item to a navigation list row, showing its title and a one-character icon. On
 * a tap, it asks the app's module factory for a fragment for that item and has the activity show
 * it. The constructor looks up both child views once. bind casts its data to a dashboard item, and
 * onItemClick casts the base holder's item field the same way.
 */
package de.talbevia.admin.rijsge.modules.submenu.viewholder;

import android.support.v4.app.Fragment;
import android.view.View;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.dashboard.DashboardItem;
import de.talbevia.admin.rijsge.transition.TransitionMode;
import de.talbevia.admin.rijsge.uielements.ApptitanIconView;
import de.talbevia.admin.rijsge.uielements.ApptitanTextView;
import de.talbevia.admin.rijsge.uielements.titanList.TitanListItemHolder;

public class SubmenuViewholder extends TitanListItemHolder {
    ApptitanTextView titleView;
    ApptitanIconView iconView;

    public SubmenuViewholder(View itemView) {
        super(itemView);
        titleView = (ApptitanTextView) itemView.findViewById(R.id.navigation_list_item_title);
        iconView = (ApptitanIconView) itemView.findViewById(R.id.navigation_list_item_icon_textview);

    }

    @Override
    public void bind(Object data) {
        super.bind(data);

        DashboardItem item = (DashboardItem) data;

        titleView.setString(item.getTitle());

        // The integer icon code is narrowed to a single UTF-16 char, keeping only its low 16 bits,
        // and shown as a one-character string in the icon view.
        String iconString = Character.toString ((char) item.getIconCode());
        iconView.setText(iconString);

    }

    @Override
    public void onItemClick() {

        TitanApp app = TitanApp.getInstance();
        DashboardItem item = (DashboardItem) super.item;

        // Items without a type open nothing, so tapping them is a no-op.
        if(item.getType() != null) {
            // The factory chooses the fragment from the item, and the activity shows it in
            // replace-with-back-stack mode.
            Fragment fragment = app.getModuleFactory().createModule(item);

            app.getActivity().showFragment(fragment, TransitionMode.REPLACE_WITH_BACKSTACK);
        }


    }
}
