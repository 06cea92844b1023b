/*
 * Describes one call to the district detail endpoint. The constructor fixes the JSON parameters
 * district_id and id, and BaseRequest reads the path, tag and parameters back through the
 * overridden getters. Each outcome callback only writes an empty debug log line.
 */
package de.talbevia.admin.rijsge.modules.municipal.garbage.district.request;

import android.util.Log;

import de.talbevia.admin.rijsge.TitanApp;
import de.opwoco.android.lunamas.request.BaseRequest;
import de.opwoco.android.lunamas.response.ResponseCallbacks;

import org.json.JSONException;
import org.json.JSONObject;

public class DistrictDetailRequest extends BaseRequest {

	private static String TAG = "DistrictDetailRequest";
	private String endpoint = "/api/v1.0/mobile/appadmin/garbage/DistrictDetail.json";

	private JSONObject params;
	private TitanApp app;

	public DistrictDetailRequest(TitanApp app, int districtId, String id){
		this.app = app;
		this.params = new JSONObject();
		// The keys are non-null constants, so the catch is not expected to fire; a null id makes
		// JSONObject drop the id key instead of storing null.
		try {
			this.params.put("district_id", districtId);
			this.params.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getEndpointPath() {
		return this.endpoint;
	}

	@Override
	public String getTag() {
		return TAG;
	}

	@Override
	public JSONObject getParams() {
		return this.params;
	}

	@Override
	public void onSuccess(ResponseCallbacks.ApiResponse response) {
		Log.d(TAG, "");
	}

	@Override
	public void onError(ResponseCallbacks.ApiErrorResponse error) {
		Log.d(TAG, "");
	}

	@Override
	public void onFailure(ResponseCallbacks.ApiFailureResponse failure) {
		Log.d(TAG, "");
	}
}
