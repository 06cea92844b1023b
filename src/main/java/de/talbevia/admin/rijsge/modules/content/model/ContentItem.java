/*
 * Wraps one JSON object from the content data and exposes its fields as typed values, reading the
 * object again on every call rather than caching anything. Most text getters share one pattern:
 * read the key with a null fallback, turn any value that fails TitanApp.hasText into null, and,
 * for name, title and description fields, unescape XML entities. The type number passed at
 * construction is only stored and returned. Category and file values come from nested objects,
 * with fixed fallbacks when those objects or keys are absent.
 */
package de.talbevia.admin.rijsge.modules.content.model;

import de.talbevia.admin.rijsge.TitanApp;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentItem {
    private JSONObject json;
    private int type;
    private TitanApp app;
    
    public ContentItem(JSONObject itemObject, int type){
        json = itemObject;
        this.type = type;

        // The shared app instance is fetched once here because nearly every getter relies on its
        // hasText check.
        app = TitanApp.getInstance();
    }

    public JSONObject getJson() {
        return json;
    }
    public int getType(){
        return this.type;
    }

    public String getUrl(){
        String value = json.optString("url", null);

        return app.hasText(value) ? value : null;
    }
    public String getTitle(){
        String value = json.optString("title", null);

        return app.hasText(value) ? StringEscapeUtils.unescapeXml(value): null;
    }
    public String getFirstName(){
        String value = json.optString("first_name",null);

        return app.hasText(value) ? StringEscapeUtils.unescapeXml(value): null;
    }
    public String getLastName(){
        String value = json.optString("last_name",null);

        return app.hasText(value) ? StringEscapeUtils.unescapeXml(value) : null;
    }
    /**
     * Joins first and last name with one space only when both pass hasText, so first "Ann" and
     * last "Lee" give "Ann Lee", last alone gives "Lee", and neither gives an empty string rather
     * than null; unescaping runs on the joined text.
     */
    public String getFullName(){
        String name = "";

        String firstName = json.optString("first_name",null);
        String lastName = json.optString("last_name",null);

        if(app.hasText(firstName)) name = firstName;

        if(app.hasText(lastName)) {
            if(name.length()!=0) name += " ";
            name += lastName;
        }


        return StringEscapeUtils.unescapeXml(name);
    }
    public String getDescription(){
        String value = json.optString("description",null);

        return app.hasText(value) ? StringEscapeUtils.unescapeXml(value): null;
    }
    /**
     * Yields 0 both when there is no category object and when that object has no weight.
     */
    public int getCategoryWeight(){
        JSONObject category = json.optJSONObject("category");

        return category!=null ? category.optInt("weight", 0) : 0;
    }
    /**
     * A missing category object yields the fixed key "general_category", but a category object
     * without a title yields null, so callers can get two different results for absent data.
     */
    public String getCategoryTitle(){
        JSONObject category = json.optJSONObject("category");

        return category==null ? "general_category" : category.optString("title", null);
    }
    public String getStreet(){
        String value = json.optString("street", null);

        return app.hasText(value) ? value : null;
    }
    public String getZipCode(){
        String value = json.optString("zip_code", null);

        return app.hasText(value) ? value : null;
    }
    public String getCity(){
        String value = json.optString("city", null);

        return app.hasText(value) ? value : null;
    }
    public String getCountry(){
        String value = json.optString("country", null);

        return app.hasText(value) ? value : null;
    }
    public String getTelephone(){
        String value = json.optString("telephone", null);

        return app.hasText(value) ? value : null;
    }
    public String getFax(){
        String value = json.optString("fax", null);

        return app.hasText(value) ? value : null;
    }
    public String getMobile(){
        String value = json.optString("mobile", null);

        return app.hasText(value) ? value : null;
    }
    public String getMail(){
        String value = json.optString("mail", null);

        return app.hasText(value) ? value : null;
    }
    public String getCompany(){
        String value = json.optString("company", null);

        return app.hasText(value) ? value : null;
    }
    public String getDepartment(){
        String value = json.optString("department", null);

        return app.hasText(value) ? value : null;
    }
    /**
     * Tries file.src first and falls back to file.string_id; getJSONObject and getString throw
     * when a key is missing, so each failed attempt prints a stack trace and leaves fileUrl null,
     * and null is returned when both attempts fail.
     */
    public String getFileSource(){
        String fileUrl = null;

        try {
            fileUrl = json.getJSONObject("file").getString("src");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(fileUrl==null){
            try {
                fileUrl = json.getJSONObject("file").getString("string_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return fileUrl;
    }

}
