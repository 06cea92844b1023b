/*
 * Holds one street's title, its district's title and numeric id, and the module id as plain fields
 * with getters and setters. It is Serializable, so instances can be passed in serialized form.
 */
package de.talbevia.admin.rijsge.modules.garbagestreet.model;

import java.io.Serializable;

/**
 * StreetItem
 * <p/>
 * Model of a street with its district and module.
 */

public class StreetItem implements Serializable {

    private String title;
    private String districtTitle;
    private int districtId;
    private String moduleId;
    /**
     * When true, the title holds a message instead of a street name. The street list adds such an
     * entry when it has no streets.
     */
    private boolean placeholder;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDistrictTitle() {
        return districtTitle;
    }

    public void setDistrictTitle(String districtTitle) {
        this.districtTitle = districtTitle;
    }

    public int getDistrictId() {
        return districtId;
    }

    public void setDistrictId(int districtId) {
        this.districtId = districtId;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    /**
     * Whether this entry only stands in for an empty list.
     */

    public boolean isPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
    }
}
