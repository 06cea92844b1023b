package de.talbevia.admin.rijsge.modules.poi.fragment;

import de.talbevia.admin.rijsge.modules.poi.fragments.PoiListFragment;

import org.json.JSONObject;

/**
 * The POIs of one category of the POI module, opened from a category row of the module's list.
 */
public class PoiCategoryFragment extends PoiListFragment {

    /**
     * @param category The category title (PoiItem.getCategory), also the title of the screen
     * @param moduleJson The module json (uuid, parameter, meta.header_image)
     * @param type 1: the list shows the POIs of the category
     */
    public static PoiCategoryFragment newInstance(String category, JSONObject moduleJson, int type) {
        // The category screen takes the list's arguments unchanged, so it runs PoiListFragment's
        // code; with type 1 the category is also the title the POIs are filtered by.
        PoiCategoryFragment fragment = new PoiCategoryFragment();
        fragment.setArguments(buildArguments(category, moduleJson, type));
        return fragment;
    }

    /**
     * Android rebuilds fragments through this public no-argument constructor and restores the
     * arguments, so all state has to travel in the arguments.
     */
    public PoiCategoryFragment() {
        //default
    }
}
