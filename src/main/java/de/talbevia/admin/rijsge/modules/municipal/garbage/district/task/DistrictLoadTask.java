package de.talbevia.admin.rijsge.modules.municipal.garbage.district.task;

import android.os.AsyncTask;

import de.talbevia.admin.rijsge.modules.municipal.garbage.district.model.District;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a JSON array of districts off the UI thread and hands the resulting list to the listener
 * on the UI thread once parsing finishes.
 */
public class DistrictLoadTask extends AsyncTask<String, Integer, Void> {

	/**
	 * Must be set before execute(), because deliverDistricts calls it without a null check.
	 */
	public DistrictListener listener = null;

	/**
	 * Data
	 */
	private List<District> districts = new ArrayList<>();
	private JSONArray jsonDistricts;
	private String moduleId;

	/**
	 * Construct a new DistrictLoadTask
	 *
	 * @param jsonDistricts
	 * 	The JSONArray with the serialized districts
	 * @param moduleId
	 * 	The id that is stored with every loaded district.
	 */
	public DistrictLoadTask(JSONArray jsonDistricts, String moduleId){
		this.jsonDistricts = jsonDistricts;
		this.moduleId = moduleId;
	}

	@Override
	protected Void doInBackground(String... params) {
		for (int i=0; i<this.jsonDistricts.length(); i++){

			// A malformed entry is logged and skipped, so the delivered list can be shorter than
			// the input array, and empty if every entry fails.
			try {
				JSONObject object = this.jsonDistricts.getJSONObject(i);

				// Setup the District instance
				District district = new District();
				district.setTitle(object.getString("title"));
				district.setDistrictId(object.getInt("id"));
				district.setModuleId(this.moduleId);

				// Add the district to the list of loaded districts
				this.districts.add(district);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		deliverDistricts(aVoid);
	}

	protected void deliverDistricts(Void aVoid) {
		// Runs on the UI thread after doInBackground, so the list is complete here; the listener
		// gets this task's own list.
		this.listener.onDistrictsLoaded(this.districts);
	}

	/**
	 * Callback that is notified when all districts
	 * have been loaded.
	 */
	public interface DistrictListener {
		void onDistrictsLoaded(List<District> districts);
	}
}
