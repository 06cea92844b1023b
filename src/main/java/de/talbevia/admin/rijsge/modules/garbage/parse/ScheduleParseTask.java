/*
 * Turns a JSON array of collection days into one flat list of ScheduleEntry rows on a background
 * thread. Each day adds a date row, followed by one entry for each element of its "variant" array,
 * with district, waste type, date, timestamp and module id filled in. The list is kept in the
 * entries field rather than returned, and onPostExecute hands it to listener on the main thread.
 * listener is called without a null check, so it has to be assigned before the task finishes.
 */
package de.talbevia.admin.rijsge.modules.garbage.parse;

import android.os.AsyncTask;

import de.talbevia.admin.rijsge.modules.municipal.garbage.district.model.ScheduleEntry;
import de.talbevia.admin.rijsge.services.DateFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleParseTask extends AsyncTask<String, Void, Void> {

    private JSONArray schedules;
    private List<ScheduleEntry> entries;

    /**
     * Public so the caller can assign it after construction; notifyListener reads it.
     */
    public ParseListener listener = null;

    private String moduleId;

    public ScheduleParseTask(JSONArray data, String moduleId) {
        this.schedules = data;
        this.moduleId = moduleId;
    }

    @Override
    protected Void doInBackground(String... params) {


        // The list is built fresh on each run, and onParsed receives this same instance.
        this.entries = new ArrayList<>();

        // Holds the converted day date for the inner loop below; it only changes once a day's date
        // has been read.
        String date = "";

        for (int i = 0; i < schedules.length(); i++) {
            JSONArray variants;
            try {
                JSONObject schedule = schedules.getJSONObject(i);
                date = DateFormatter.convertDate(
                        schedule.getJSONObject("date").getString("date"),
                        "yyyy-MM-dd HH:mm:ss",
                        "dd.MM.yyyy",
                        Locale.getDefault());

                // date row heading the entries of this collection day
                ScheduleEntry header = new ScheduleEntry();
                header.setDate(date);
                header.setDateRow(true);
                entries.add(header);

                // If "variant" is missing, the header added above stays in the list as a date row
                // with no entries under it.
                variants = schedule.getJSONArray("variant");
            } catch (JSONException e) {
                e.printStackTrace();
                // null marks the day as having no entries, so the inner loop is skipped.
                variants = null;
            }

            if (variants != null) {
                for (int j = 0; j < variants.length(); j++) {
                    try {
                        JSONObject variant = variants.getJSONObject(j);
                        ScheduleEntry item = new ScheduleEntry();

                        JSONObject district = variant.getJSONObject("district");
                        item.setDistrictId(district.getInt("id"));
                        item.setDistrict(district.getString("title"));
                        item.setDate(date);
                        // The "dd.MM.yyyy" string is parsed again to get epoch milliseconds; that
                        // format has no time of day, so the source's time part does not reach the
                        // timestamp.
                        Date parsedDate = DateFormatter.parseDate(date, "dd.MM.yyyy", Locale.getDefault());
                        item.setTimestamp("" + parsedDate.getTime());

                        JSONObject wasteType = variant.getJSONObject("waste_type");
                        item.setVariantId(wasteType.getInt("id"));
                        item.setVariantTitle(wasteType.getString("title"));

                        // Every entry of one task carries the same module id given to the
                        // constructor.
                        item.setModuleId(moduleId);

                        entries.add(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        // AsyncTask<..., Void> needs a return value; the result travels through the entries field
        // instead.
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        notifyListener(aVoid);
    }

    public interface ParseListener {
        void onParsed(List<ScheduleEntry> entries);
    }

    protected void notifyListener(Void aVoid) {
        listener.onParsed(entries);
    }
}
