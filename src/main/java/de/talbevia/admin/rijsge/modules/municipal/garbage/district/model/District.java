package de.talbevia.admin.rijsge.modules.municipal.garbage.district.model;

import java.io.Serializable;

/**
 * Serializable so it can be passed through bundles or intents; moduleId holds the id shared by
 * every district from one load, and districtId is the district's own id.
 */
public class District implements Serializable {

	/**
	 * Data
	 */
	private int districtId;
	private String title;
	/**
	 * Never set by DistrictLoadTask, so it starts as false.
	 */
	private boolean placeholder;
	private String moduleId;

	/**
	 * Getter and Setter
	 */

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getDistrictId() {
		return this.districtId;
	}

	public void setDistrictId(int districtId) {
		this.districtId = districtId;
	}

	public String getModuleId() {
		return this.moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public boolean isPlaceholder() {
		return this.placeholder;
	}

	public void setPlaceholder(boolean placeholder) {
		this.placeholder = placeholder;
	}
}
