/*
 * Describes one call to the districts list endpoint, whose only parameter is id. BaseRequest reads
 * the path, tag and parameters back through the overridden getters, and each outcome callback
 * writes an empty debug log line.
 */
package de.talbevia.admin.rijsge.modules.municipal.garbage.district.request;

import android.util.Log;

import de.talbevia.admin.rijsge.TitanApp;
import de.opwoco.android.lunamas.request.BaseRequest;
import de.opwoco.android.lunamas.response.ResponseCallbacks;

import org.json.JSONException;
import org.json.JSONObject;

public class DistrictsRequest extends BaseRequest {

	private static String TAG = "DistrictsRequest";
	private String endpoint = "/api/v1.0/mobile/appadmin/garbage/Districts.json";

	private JSONObject params;
	private TitanApp app;

	public DistrictsRequest(TitanApp app, String id){
		this.app = app;
		this.params = new JSONObject();
		// The key is a non-null constant, so the catch is not expected to fire; a null id leaves
		// the parameters empty.
		try {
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
