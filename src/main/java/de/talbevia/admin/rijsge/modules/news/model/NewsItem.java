/*
 * Wraps one JSON news entry and reads its fields on demand; optString gives an empty string for an
 * absent text field, and optJSONObject gives null for an absent object.
 */
package de.talbevia.admin.rijsge.modules.news.model;

import org.json.JSONObject;

public class NewsItem {
	
	private JSONObject json;
	
	public NewsItem(JSONObject json) {
		this.json = json;
	}
	
	public JSONObject getJson() {
		return json;
	}

	public String getTitle() {
		return json.optString("title");
	}
	
	public JSONObject getPubDate() {
		return json.optJSONObject("pub_date");
	}

	public String getUuid() {
		return json.optString("uuid");
	}
	
	public String getDescription() {
		return json.optString("description");
	}
	
	/**
	 * Returns null when the entry has no file object, otherwise that object's string_id, which is
	 * empty if the key is absent.
	 */
	public String getImageUrl() {
		String id = null;
		
		JSONObject file = json.optJSONObject("file");
		if (file != null) {
			id = file.optString("string_id");
		}
		
		return id;
	}

}
