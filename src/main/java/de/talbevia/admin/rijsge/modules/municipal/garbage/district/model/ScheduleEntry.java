/*
 * Holds one row of the schedule list that ScheduleLoadTask builds and ScheduleViewHolder binds;
 * each field is a plain value set through its setter with no checks.
 */
package de.talbevia.admin.rijsge.modules.municipal.garbage.district.model;

import java.io.Serializable;

/**
 * One list row: either a date header (dateRow true, only date set) or a variant entry carrying
 * district, module id and timestamp.
 */
public class ScheduleEntry implements Serializable {

	/**
	 * Data
	 */
	private String date;
	/**
	 * Decimal text of getTime() for the date parsed back from its dd.MM.yyyy form in
	 * ScheduleLoadTask, so it marks midnight of that day.
	 */
	private String timestamp;
	/**
	 * ScheduleViewHolder picks the icon from this id: 1 to 5 map to drawables, any other value,
	 * including an unset 0, clears the icon.
	 */
	private int variantId;
	private String variantTitle;
	private boolean emptyRow;
	private boolean dateRow;
	private int districtId;
	private String district;
	private String moduleId;

	public void setDistrictId(int districtId) {
		this.districtId = districtId;
	}

	public String getDistrict() {
		return this.district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	/**
	 * Setter and getter
	 */

	public String getDate() {
		return this.date;
	}

	/**
	 * ScheduleLoadTask sets the same dd.MM.yyyy text on a header and on each variant row below it.
	 */
	public void setDate(String date) {
		this.date = date;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public int getVariantId() {
		return this.variantId;
	}

	public void setVariantId(int variantId) {
		this.variantId = variantId;
	}

	public String getVariantTitle() {
		return this.variantTitle;
	}

	public void setVariantTitle(String variantTitle) {
		this.variantTitle = variantTitle;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public boolean isEmptyRow() {
		return this.emptyRow;
	}

	public void setEmptyRow(boolean emptyRow) {
		this.emptyRow = emptyRow;
	}

	public boolean isDateRow() {
		return this.dateRow;
	}

	public void setDateRow(boolean isDateRow) {
		this.dateRow = isDateRow;
	}
}
