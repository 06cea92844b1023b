/*
 * Wraps one JSON entry of the PDF list together with the module-wide sharing flag, reading title,
 * type and value through optString; the JSON is null for placeholder rows.
 */
package de.talbevia.admin.rijsge.modules.pdf.model;

import org.json.JSONObject;

public class PdfItem {
	private JSONObject json;
	private boolean shareable;

	public PdfItem(JSONObject json, boolean shareable) {
		this.json = json;
		this.shareable = shareable;
	}

	public JSONObject getJson() {
		return json;
	}

	public String getTitle() {
		return json.optString("title");
	}

	public String getType() {
		return json.optString("type");
	}

	public String getValue() {
		return json.optString("value");
	}

	public boolean isShareable() {
		return shareable;
	}
}
