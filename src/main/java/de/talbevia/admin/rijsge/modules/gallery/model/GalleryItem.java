/*
 * Wraps one album's JSON for the list, together with the module's sharing flag. getJson may return
 * null for the placeholder row, and the text getters then throw.
 */
package de.talbevia.admin.rijsge.modules.gallery.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class GalleryItem {
    private JSONObject json;
    private boolean sharingEnabled;

    public GalleryItem(JSONObject json, boolean sharingEnabled) {
        this.json = json;
        this.sharingEnabled = sharingEnabled;
    }

    public JSONObject getJson() {
        return json;
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getImageSrc() {
        // Returns the src of the last entry in images, or null when images is missing or empty;
        // for example, three images give the third one's src.
        JSONArray images = json.optJSONArray("images");
        if (images != null && images.length() > 0) {
            JSONObject image = images.optJSONObject(images.length() - 1);
            return image.optString("src");
        } else {
            return null;
        }
    }

    public String getDescription() {
        return json.optString("description");
    }

    public boolean isSharingAllowed() {
        return sharingEnabled;
    }
}
