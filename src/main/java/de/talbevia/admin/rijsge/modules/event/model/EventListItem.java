package de.talbevia.admin.rijsge.modules.event.model;

import android.content.Context;

import de.talbevia.admin.rijsge.TitanApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

/**
 * One row of the event list: an event, a section header or the placeholder of an empty list.
 * Text getters return null for a missing or textless field, as ContentItem does.
 */
public class EventListItem {
    private JSONObject json;
    private boolean section;
    private Date startDate;
    private Date endDate;
    private TitanApp app;

    /**
     * The dates are read from "time_from"/"time_to", or from "appointment_from"/"appointment_to",
     * each an object {date: "yyyy-MM-dd HH:mm:ss", timezone}. The date is taken as the wall-clock
     * time it names.
     * @param context the context (not needed to read the item)
     * @param json the event, or for a section an object holding the section "title"; null for the
     *             placeholder
     * @param isSection true for a section header
     * @param isEmpty true for the placeholder of an empty list (whose json is null)
     */
    public EventListItem(Context context, JSONObject json, boolean isSection, boolean isEmpty) {
        this.json = json;
        this.section = isSection;

        app = TitanApp.getInstance();

        // Sections and the placeholder have no dates.
        if (json != null && !isSection) {
            JSONObject from = json.optJSONObject("time_from");
            JSONObject to = json.optJSONObject("time_to");
            // The fallback applies only when "time_from" is missing. The end is then read from
            // "appointment_to", even if "time_to" exists.
            if (from == null) {
                from = json.optJSONObject("appointment_from");
                to = json.optJSONObject("appointment_to");
            }
            startDate = parseDate(from);
            endDate = parseDate(to);
        }
    }

    private Date parseDate(JSONObject dateObject) {
        // A missing or empty "date" gives null without trying to parse.
        if (dateObject == null || !app.hasText(dateObject.optString("date", null))) {
            return null;
        }
        // Only the leading "yyyy-MM-dd HH:mm:ss" is read, so fractions of seconds are ignored.
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);
        try {
            return parser.parse(dateObject.optString("date"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String getText(String key) {
        // json must be non-null here, so the text getters are only for events and sections, not
        // for the placeholder.
        String value = json.optString(key, null);

        return app.hasText(value) ? value : null;
    }

    public JSONObject getJson() {
        return json;
    }

    public boolean isSection() {
        return section;
    }

    public String getTitle() {
        String value = getText("title");

        // XML entities in the text, such as "&amp;", are decoded.
        return value != null ? StringEscapeUtils.unescapeXml(value) : null;
    }

    public String getDescription() {
        String value = getText("description");

        return value != null ? StringEscapeUtils.unescapeXml(value) : null;
    }

    /**
     * Prefers file.src and falls back to file.string_id; null without an image.
     */
    public String getImageUrl() {
        JSONObject file = json.optJSONObject("file");
        if (file == null) {
            return null;
        }
        String src = file.optString("src", null);
        if (!app.hasText(src)) {
            // "string_id" is used when "src" is missing or empty.
            src = file.optString("string_id", null);
        }

        return app.hasText(src) ? src : null;
    }

    public String getLocationName() {
        return getText("location_name");
    }

    public String getStreet() {
        return getText("street");
    }

    public String getZipCode() {
        return getText("zip_code");
    }

    public String getCity() {
        return getText("city");
    }

    public String getCountry() {
        return getText("country");
    }

    public String getUrl() {
        return getText("url");
    }

    public boolean isFullDay() {
        // A missing "full_day" counts as a timed event.
        return json.optBoolean("full_day", false);
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * The start with date and time, or null without a start.
     */
    public String getStartDateString() {
        return startDate != null ? app.formatDate(startDate, false) : null;
    }

    /**
     * The end with date and time, or null without an end.
     */
    public String getEndDateString() {
        return endDate != null ? app.formatDate(endDate, false) : null;
    }

    /**
     * The date line of a list row: the start (only the day for a full-day event), followed by
     * " - " and the end when withEnd is set and there is one; null without a start.
     */
    public String getDateString(boolean withEnd) {
        if (startDate == null) {
            return null;
        }
        // A full-day event shows only the day, for both its start and its end.
        String text = app.formatDate(startDate, isFullDay());
        if (withEnd && endDate != null) {
            text += " - " + app.formatDate(endDate, isFullDay());
        }

        return text;
    }
}
