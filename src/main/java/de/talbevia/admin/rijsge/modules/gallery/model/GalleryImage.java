package de.talbevia.admin.rijsge.modules.gallery.model;

import org.json.JSONObject;

/**
 * One grid image; the JSON may be null, in which case getSrc throws.
 */
public class GalleryImage {
    private JSONObject json;
    private boolean sharingEnabled;

    public GalleryImage(JSONObject json, boolean sharingEnabled) {
        this.json = json;
        this.sharingEnabled = sharingEnabled;
    }

    public JSONObject getJson() {
        return json;
    }

    public String getSrc() {
        return json.optString("src");
    }

    public boolean isSharingAllowed() {
        return sharingEnabled;
    }
}
