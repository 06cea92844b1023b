package de.talbevia.admin.rijsge.modules.municipal.garbage.district.task;

import android.os.AsyncTask;

import de.talbevia.admin.rijsge.modules.municipal.garbage.district.model.ScheduleEntry;
import de.talbevia.admin.rijsge.services.DateFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a JSON array of dates, each with a list of variants, into a flat list: one date header row
 * followed by one entry per variant.
 */
public class ScheduleLoadTask extends AsyncTask<String, Integer, Void> {

	/**
	 * Must be set before execute(), because deliverSchedules calls it without a null check.
	 */
	public ScheduleListener listener = null;

	/**
	 * Data
	 */
	private List<ScheduleEntry> schedules = new ArrayList<>();
	private JSONArray jsonSchedules;
	private String district;
	private String moduleId;
	private int districtId;

	/**
	 * Construct a new ScheduleLoadTask
	 *
	 * @param jsonSchedules
	 * 	The JSONArray with the serialized schedules
	 * @param district
	 * 	The district title that is stored with every schedule entry.
	 * @param districtId
	 * 	The garbage district id.
	 */
	public ScheduleLoadTask(JSONArray jsonSchedules, int districtId, String district, String moduleId){
		this.jsonSchedules = jsonSchedules;
		this.districtId = districtId;
		this.district = district;
		this.moduleId = moduleId;
	}

	@Override
	protected Void doInBackground(String... params) {
		for (int i=0; i<this.jsonSchedules.length(); i++){

			JSONObject object;
			// Reset for each date so a failed parse cannot reuse the previous date's header or
			// variants.
			String date = "";
			JSONArray variants = null;
			ScheduleEntry header = null;
			// If any step here throws, variants stays null and the whole date, header included, is
			// skipped below.
			try {
				object = this.jsonSchedules.getJSONObject(i);

				// Parse and translate the date
				String inputFormat = "yyyy-MM-dd HH:mm:ss";
				String outputFormat = "dd.MM.yyyy";
				// For example, "2017-03-05 00:00:00" becomes "05.03.2017"; the same pattern is
				// parsed again below to build the timestamp.
				date = DateFormatter.convertDate(object.getJSONObject("date").getString("date"), inputFormat, outputFormat, Locale.getDefault());

				// Prepare the header
				variants = object.getJSONArray("variant");
				header = new ScheduleEntry();
				header.setDate(date);
				header.setDateRow(true);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Only add the date header when there are variants
			// for this date.
			if (variants != null && variants.length() != 0) {

				// Add the header to the list
				this.schedules.add(header);

				// Now loop through all variants
				for (int j=0; j<variants.length(); j++) {

					// A malformed variant is logged and skipped, but its header stays, so a header
					// can end up with fewer entries than variants.
					try {
						JSONObject o = variants.getJSONObject(j);

						// Setup the ScheduleEntry instance
						ScheduleEntry record = new ScheduleEntry();
						record.setDistrict(this.district);
						record.setDistrictId(this.districtId);
						record.setDate(date);
						// Milliseconds of local midnight for the reformatted date, stored as a
						// string.
						record.setTimestamp(DateFormatter.parseDate(date, "dd.MM.yyyy", Locale.getDefault()).getTime()+"");

						JSONObject variant = o.getJSONObject("variant");
						record.setVariantId(variant.getInt("id"));
						record.setVariantTitle(variant.getString("title"));
						record.setModuleId(this.moduleId);

						// Add the entry to the list of loaded schedules
						this.schedules.add(record);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		deliverSchedules(aVoid);
	}

	protected void deliverSchedules(Void aVoid) {
		this.listener.onSchedulesLoaded(this.schedules);
	}

	/**
	 * Callback that is notified when all schedule
	 * entries have been loaded.
	 */
	public interface ScheduleListener {
		void onSchedulesLoaded(List<ScheduleEntry> schedules);
	}
}
