package de.talbevia.admin.rijsge.dashboard;

import de.talbevia.admin.rijsge.transition.ModuleType;

import org.json.JSONObject;

/**
 * One module of the navigation (tab, grid cell or menu row)
 */
public class DashboardItem {

    /**
     * Kept as given, not copied.
     */
    private JSONObject json;
    private ModuleType type;
    private boolean moreMenu;

    /**
     * Constructor
     * @param json The module json of the config ({} for the "more" tab)
     * @param type The type of the module
     * @param isMoreMenu true for the "more" tab, which lists the modules that have no tab
     */
    public DashboardItem(JSONObject json, ModuleType type, boolean isMoreMenu) {
        this.json = json;
        this.type = type;
        this.moreMenu = isMoreMenu;
    }

    /**
     * @return the module json
     */
    public JSONObject getJson() {
        return json;
    }

    /**
     * @return the title of the module, "" if it has none
     */
    public String getTitle() {
        // optString gives "" when "title" is missing.
        return json.optString("title");
    }

    public ModuleType getType() {
        return type;
    }

    public boolean isMoreMenu() {
        return moreMenu;
    }

    /**
     * @return the uuid of the module, "" if it has none
     */
    public String getUuid() {
        return json.optString("uuid");
    }

    /**
     * @return the code point of the module's icon in FontAwesome, 0 if it has none
     */
    public int getIconCode() {
        // optInt gives 0 when "icon" is missing or not a number. A numeric string is converted.
        return json.optInt("icon");
    }
}
