/*
 * Wraps one voucher JSON object and reads each field from it on every call. The two date getters
 * take the "date" string nested under "valid_from" or "valid_until", parse it with the pattern
 * "yyyy-MM-dd hh:mm:ss" and reformat it as "dd.MM.yy". They return null when the object is absent
 * or the text does not parse.
 */
package de.talbevia.admin.rijsge.modules.voucher.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class Voucher {
    private JSONObject json;

    public Voucher(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }

    public String getTitle() {
        // optString returns an empty string when the key is missing.
        return json.optString("title");
    }

    public String getUuid() {
        return json.optString("uuid");
    }

    public String getDescription() {
        return json.optString("description");
    }

    /**
     * Returns null when the key is missing.
     */
    public String getImage() {
        return json.optString("image", null);
    }

    public String getValidFrom() {
        JSONObject validObject = json.optJSONObject("valid_from");
        if (validObject != null) {
            // The date sits one level down, under a "date" key inside the valid_from object.
            String dateString = validObject.optString("date");
            if (dateString == null) return null;

            SimpleDateFormat parser = new SimpleDateFormat(
                    "yyyy-MM-dd hh:mm:ss", Locale.GERMANY
            );
            try {
                Date date = parser.parse(dateString);
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "dd.MM.yy", Locale.GERMANY
                );
                // Only day, month and two-digit year survive; the time of day is dropped.
                return formatter.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Same steps as getValidFrom, reading the "valid_until" object.
     */
    public String getValidUntil() {
        JSONObject validObject = json.optJSONObject("valid_until");
        if (validObject != null) {
            String dateString = validObject.optString("date");
            if (dateString == null) return null;

            SimpleDateFormat parser = new SimpleDateFormat(
                    "yyyy-MM-dd hh:mm:ss", Locale.GERMANY
            );
            try {
                Date date = parser.parse(dateString);
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "dd.MM.yy", Locale.GERMANY
                );
                return formatter.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

}
