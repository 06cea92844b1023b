/*
 * Describes a request for a module's next collection dates. It gives BaseRequest the endpoint
 * path, a log tag and a JSON body {"id": id} through overrides. The three response callbacks only
 * write a log line, so any use of the response has to be added in them.
 */
package de.talbevia.admin.rijsge.modules.garbage.request;

import android.util.Log;

import de.talbevia.admin.rijsge.TitanApp;
import de.opwoco.android.lunamas.request.BaseRequest;
import de.opwoco.android.lunamas.response.ResponseCallbacks;

import org.json.JSONException;
import org.json.JSONObject;

public class NextClearanceRequest extends BaseRequest {

    private static String TAG = "GarbageNextClearance";
    private JSONObject params;

    private TitanApp app;

    /**
     * Relative path; the host it is joined with comes from BaseRequest or its configuration.
     */
    private String PATH = "/api/v1.0/mobile/appadmin/garbage/NextCollectionDates.json";

    public NextClearanceRequest(TitanApp app, String id) {
        this.app = app;

        params = new JSONObject();
        try {
            // With org.json, a null id leaves the "id" key out of the body instead of storing a
            // null.
            params.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getEndpointPath() {
        return PATH;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public JSONObject getParams() {
        return params;
    }

    @Override
    public void onSuccess(ResponseCallbacks.ApiResponse apiResponse) {
        // The response body is not read here.
        Log.d(TAG, "");
    }

    @Override
    public void onError(ResponseCallbacks.ApiErrorResponse apiErrorResponse) {
        Log.d(TAG, "");
    }

    @Override
    public void onFailure(ResponseCallbacks.ApiFailureResponse apiFailureResponse) {
        Log.d(TAG, "");
    }
}
