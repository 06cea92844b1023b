/*
 * Wraps one news feed entry's JSON together with an int type tag. Each getter reads its key on
 * demand. Missing text keys come back as null rather than "".
 */
package de.talbevia.admin.rijsge.modules.news.model;

import org.json.JSONObject;

public class FeedItem {

    private JSONObject json;
    private int type;


    public FeedItem(JSONObject json, int type) {
        this.json = json;
        this.type = type;
    }

    public JSONObject getJson() { return json; }
    public int getType() { return type; }
    public String getQuestion() { return this.json.optString("title", null); }
    public String getAnswer() { return this.json.optString("description", null); }
    public String getLink() { return this.json.optString("link", null); }
    public String getCategory() {

        JSONObject category = this.json.optJSONObject("category");
        // An entry with no "category" object reports "general_category". An entry whose category
        // has no "title" reports null.
        return (category == null) ? "general_category" : category.optString("title", null);
    }
}
