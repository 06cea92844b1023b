/*
 * Turns a JSON array of streets into StreetItem objects on a background thread and hands the
 * finished list to a listener on the UI thread. doInBackground runs buildItems, which fills the
 * items list. onPostExecute then calls notifyListener, which passes that list on. The listener
 * field must be assigned before the task completes.
 */
package de.talbevia.admin.rijsge.modules.garbagestreet.loader;

import android.os.AsyncTask;

import de.talbevia.admin.rijsge.modules.garbagestreet.model.StreetItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * StreetParseTask
 * <p/>
 * Parses the streets in a background task, so the parsing runs without blocking.
 */
public class StreetParseTask extends AsyncTask {

    public StreetsParsedListener listener = null;
    private JSONArray jsonArray;
    private String moduleId;
    private List<StreetItem> items;

    public StreetParseTask(JSONArray jsonArray, String moduleId) {

        items = new ArrayList<StreetItem>();

        this.jsonArray = jsonArray;
        this.moduleId = moduleId;

    }

    @Override
    protected Object doInBackground(Object[] objects) {

        return buildItems((String[]) objects);

    }

    @Override
    protected void onPostExecute(Object o) {

        notifyListener((Void) o);

    }

    protected Void buildItems(String... args) {

        for (int i = 0; i < jsonArray.length(); i++) {

            // Each element is parsed in its own try block, so an element without a title, a
            // district object, or a numeric district id is skipped and the rest are still added.
            // For example, three elements where the second lacks "district" yield two items.
            try {

                JSONObject object = jsonArray.getJSONObject(i);

                StreetItem item = new StreetItem();

                item.setTitle(object.getString("title"));

                JSONObject districtObj = object.getJSONObject("district");
                item.setDistrictTitle(districtObj.getString("title"));
                item.setDistrictId(districtObj.getInt("id"));

                // The module id from the constructor is copied onto every item because the detail
                // screen opened from a row needs it.
                item.setModuleId(moduleId);

                items.add(item);


            } catch (JSONException e) {

                e.printStackTrace();
            }

        }

        return null;
    }

    protected void notifyListener(Void o) {

        listener.onStreetsParsed(items);

    }

    public static interface StreetsParsedListener {

        void onStreetsParsed(List<StreetItem> streets);

    }

}
