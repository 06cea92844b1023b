/*
 * Wraps one point-of-interest JSON object together with an integer row type and exposes its fields
 * through getters that read the object each time they are called. Most text getters return null
 * unless app.hasText accepts the value, so callers can test for null instead of checking for empty
 * text. Coordinates default to -1 when absent, which the map fragment uses to skip items without a
 * position. The category falls back to a fixed key, and the file source is null when the nested
 * "file" object is incomplete.
 */
package de.talbevia.admin.rijsge.modules.poi.models;

import de.talbevia.admin.rijsge.TitanApp;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiItem {

    private JSONObject json;
    private int type;
    /**
     * Taken once when the item is built and used by the hasText checks in the text getters.
     */
    private TitanApp app = TitanApp.getInstance();

    /**
     * The object is stored as given, not copied, so later changes to it show up in every getter;
     * the type is compared with PoiListFragment.ROW_ITEM by the map fragment to decide which
     * entries can become markers.
     */
    public PoiItem(JSONObject json, int type) {
        this.json = json;
        this.type = type;
    }

    public JSONObject getJson(){
        return json;
    }

    public int getType(){
        return type;
    }

    /**
     * With no fallback, optString gives an empty string for a missing title rather than null; the
     * map fragment uses this value as the marker title and matches markers back to items by it.
     */
    public String getTitle() {
        return json.optString("title");
    }

    /**
     * Unlike the neighbouring getters, no hasText check is applied, so whatever text is stored is
     * returned unfiltered, and null only when the key is missing.
     */
    public String getDescription() {
        return json.optString("description", null);
    }

    /**
     * Null unless app.hasText accepts the value; the address, contact and link getters below
     * follow the same pattern.
     */
    public String getTags() {
        String tags = json.optString("tags", null);
        if(app.hasText(tags)){
            return tags;
        }
        return null;
    }

    /**
     * False when the key is missing.
     */
    public boolean isHighlighted() {
        return json.optBoolean("highlighted", false);
    }

    /**
     * Falls back to "general_category" when the category object is missing, has no title, or the
     * title has no text; the result is XML-unescaped, so an entity such as "&amp;" becomes "&".
     */
    public String getCategory() {
        String category;
        try{
            category = json.getJSONObject("category").optString("title", null);
            if(!app.hasText(category)){
                category = "general_category";
            }
        } catch (JSONException e){
            category = "general_category";
        }

        // The fallback key contains no XML entities, so unescaping leaves it unchanged.
        return StringEscapeUtils.unescapeXml(category);
    }

    public String getStreet() {
        String street = json.optString("street", null);
        if(TitanApp.getInstance().hasText(street)){
            return street;
        }
        return null;
    }

    public String getZipCode() {
        String zipCode = json.optString("zip_code", null);
        if(app.hasText(zipCode)){
            return zipCode;
        }
        return null;
    }

    public String getCity() {
        String city = json.optString("city", null);
        if(app.hasText(city)){
            return city;
        }
        return null;
    }

    public String getCountry() {
        String country = json.optString("country", null);
        if(app.hasText(country)){
            return country;
        }
        return null;
    }

    public String getTelephone() {
        String telephone = json.optString("telephone", null);
        if(app.hasText(telephone)){
            return telephone;
        }
        return null;
    }

    public String getTelefax() {
        String telefax = json.optString("telefax", null);
        if(app.hasText(telefax)){
            return telefax;
        }
        return null;
    }

    public String getMobile() {
        String mobile = json.optString("mobile", null);
        if(app.hasText(mobile)){
            return mobile;
        }
        return null;
    }

    public String getEmail() {
        String email = json.optString("email", null);
        if(app.hasText(email)){
            return email;
        }
        return null;
    }

    public String getLink() {
        String link = json.optString("link", null);
        if(app.hasText(link)){
            return link;
        }
        return null;
    }

    /**
     * False when the key is missing, so a map is shown by default.
     */
    public boolean isHideMap() {
        return json.optBoolean("hide_map", false);
    }

    /**
     * The default -1 is treated by the map fragment as "no position": an item with -1 in either
     * coordinate gets no marker and is not included in the camera bounds.
     */
    public double getLat() {
        return json.optDouble("lat", -1);
    }

    public double getLng() {
        return json.optDouble("lng", -1);
    }

    public String getLinkFirstTitle() {
        String linkFirstTitle = json.optString("link_first_title", null);
        if(app.hasText(linkFirstTitle)){
            return linkFirstTitle;
        }
        return null;
    }

    public String getLinkFirstDescription() {
        String linkFirstDescription = json.optString("link_first_description", null);
        if(app.hasText(linkFirstDescription)){
            return linkFirstDescription;
        }
        return null;
    }

    public String getLinkSecondTitle() {
        String linkSecondTitle = json.optString("link_second_title", null);
        if(app.hasText(linkSecondTitle)){
            return linkSecondTitle;
        }
        return null;
    }

    public String getLinkSecondDescription() {
        String linkSecondDescription = json.optString("link_second_description", null);
        if(app.hasText(linkSecondDescription)){
            return linkSecondDescription;
        }
        return null;
    }

    public String getLinkThirdTitle() {
        String linkThirdTitle = json.optString("link_third_title", null);
        if(app.hasText(linkThirdTitle)){
            return linkThirdTitle;
        }
        return null;
    }

    public String getLinkThirdDescription() {
        String linkThirdDescription = json.optString("link_third_description", null);
        if(app.hasText(linkThirdDescription)){
            return linkThirdDescription;
        }
        return null;
    }

    /**
     * Null when "file" is missing or not an object, or when it has no string "src", because both
     * lookups throw JSONException and the exception is swallowed.
     */
    public String getFileSrc() {
        String fileSrc = null;
        try{
            fileSrc = json.getJSONObject("file").getString("src");
        } catch (JSONException e){
            // no file source available
        }
        return fileSrc;
    }
}
