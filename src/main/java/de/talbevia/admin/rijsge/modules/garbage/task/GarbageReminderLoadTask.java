/*
 * Turns a JSON array of districts into the flat list the reminder adapter shows, on a background
 * thread. Each district that has at least one reminder becomes a section-row entry, followed by
 * one entry per reminder carrying the district name and id, the reminder id and title, and the
 * module id. parseReminders fills the items field, and onPostExecute then passes it to listener on
 * the main thread, so listener must be set before execute.
 */
package de.talbevia.admin.rijsge.modules.garbage.task;

import android.os.AsyncTask;

import de.talbevia.admin.rijsge.modules.garbage.reminder.model.GarbageReminder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GarbageReminderLoadTask extends AsyncTask {
    private JSONArray json;
    private List<GarbageReminder> items;
    private String moduleId;

    /**
     * Must be assigned before execute, because deliverResult calls it directly.
     */
    public ReminderListener listener = null;

    public GarbageReminderLoadTask(JSONArray json, String moduleId) {
        this.json = json;
        this.moduleId = moduleId;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // parseReminders always returns null; the parsed list travels through the items field
        // instead.
        return parseReminders((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object object) {
        deliverResult((Void) object);
    }

    protected Void parseReminders(String... args) {
        items = new ArrayList<>();
        for (int i = 0; i < json.length(); ++i) {
            GarbageReminder district = new GarbageReminder();
            String districtName = "";
            // These defaults matter only while the lookups below are running. If "title", "id" or
            // "reminders" is missing, variants stays null and the whole district is skipped.
            int districtId = -1;

            JSONArray variants = null;

            try {
                JSONObject district_json = json.getJSONObject(i);
                districtName = district_json.getString("title");
                districtId = district_json.getInt("id");
                district.setDistrictName(districtName);
                district.setSectionRow(true);

                variants = district_json.getJSONArray("reminders");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Districts with no reminders are left out entirely, so a section row never appears
            // without entries below it.
            if (variants != null && variants.length() != 0) {
                items.add(district);
                for (int x = 0; x < variants.length(); ++x) {
                    // A malformed reminder entry is skipped on its own, and the other entries of
                    // its district are still added.
                    try {
                        JSONObject variant_json = variants.getJSONObject(x);
                        GarbageReminder reminder = new GarbageReminder();
                        reminder.setDistrictName(districtName);
                        reminder.setDistrictId(districtId);
                        reminder.setVariantId(variant_json.getInt("id"));
                        reminder.setTitle(variant_json.getString("title"));
                        // setId is given the module id, not an id from the reminder JSON.
                        reminder.setId(moduleId);
                        items.add(reminder);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return null;
    }

    protected void deliverResult(Void result){
        listener.onLoaded(items);
    }

    public interface ReminderListener {
        void onLoaded(List<GarbageReminder> items);
    }
}
