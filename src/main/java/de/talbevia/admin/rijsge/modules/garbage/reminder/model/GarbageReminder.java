/*
 * Serializable bean for one reminder row: identifying values (district, variant, name, title, id)
 * plus three flags that mark the row kind. Getters and setters store and return values as given,
 * with no validation.
 */
package de.talbevia.admin.rijsge.modules.garbage.reminder.model;

import java.io.Serializable;

/**
 * Object saves all necessary information about a {@link GarbageReminder}.
 */
public class GarbageReminder implements Serializable {
    // Identifying information
    private int districtId;
    /**
     * Defaults to 0 until set, as does districtId.
     */
    private int variantId;
    private String districtName;
    private String title;
    /**
     * String key sent as 'id' by the remove request and used in the reminder cache key.
     */
    private String id;

    // Editable Information
    private boolean emptyRow;
    /**
     * Like emptyRow, both flags start false and are set independently; nothing stops more than one
     * of them being true at once.
     */
    private boolean headerRow;
    private boolean sectionRow;

    public int getDistrictId() {
        return districtId;
    }

    public void setDistrictId(int districtId) {
        this.districtId = districtId;
    }

    public int getVariantId() {
        return variantId;
    }

    public void setVariantId(int variantId) {
        this.variantId = variantId;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isEmptyRow() {
        return emptyRow;
    }

    public void setEmptyRow(boolean emptyRow) {
        this.emptyRow = emptyRow;
    }

    public boolean isSectionRow() {
        return sectionRow;
    }

    public void setSectionRow(boolean sectionRow) {
        this.sectionRow = sectionRow;
    }

    public boolean isHeaderRow() {
        return headerRow;
    }

    public void setHeaderRow(boolean headerRow) {
        this.headerRow = headerRow;
    }
}
