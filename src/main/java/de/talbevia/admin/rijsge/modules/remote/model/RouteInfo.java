/*
 * Keeps the title, description and detail read once from a route JSON object; both text getters
 * undo XML escaping on each call, so the stored fields stay escaped.
 */
package de.talbevia.admin.rijsge.modules.remote.model;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

public class RouteInfo {

    private String title;
    private String description;
    private JSONObject detail;

    public RouteInfo(JSONObject jsonObject) {
        // A missing title stays null, while a missing description becomes an empty string.
        this.title = jsonObject.optString("title", null);
        this.description = jsonObject.optString("description");
        this.detail = jsonObject.optJSONObject("detail");
    }

    public String getTitle() {
        return StringEscapeUtils.unescapeXml(this.title);
    }

    public String getDescription() { return StringEscapeUtils.unescapeXml(this.description); }

    public JSONObject getDetail() {
        return detail;
    }
}
