/*
 * Builds the JSON body for adding several reminders in one call: district_id, a variant_ids array
 * and id, all assembled in the constructor. BaseRequest gets the endpoint, tag and body through
 * the overridden getters. The three callbacks only write an empty debug log, so any reaction to
 * the result needs an override.
 */
package de.talbevia.admin.rijsge.modules.garbage.reminder.request;

import android.util.Log;

import de.talbevia.admin.rijsge.TitanApp;
import de.opwoco.android.lunamas.request.BaseRequest;
import de.opwoco.android.lunamas.response.ResponseCallbacks.ApiErrorResponse;
import de.opwoco.android.lunamas.response.ResponseCallbacks.ApiFailureResponse;
import de.opwoco.android.lunamas.response.ResponseCallbacks.ApiResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API call to add reminders to the server for the users id.
 */
public class AddRemindersRequest extends BaseRequest {
    private TitanApp app;

    // logging
    private static String logTag = "GarbageReminderAdd";

    // Endpoint
    // convention: prepend '/' for endpointPaths
    private String endpointPath = "/api/v1.0/mobile/appadmin/garbage/AddReminderMultiple.json";

    private JSONObject params;

    /**
     * Configure the request for sending
     */
    public AddRemindersRequest(TitanApp app, int districtId, List<Integer> variants, String id) {
        this.app = app;

        params = new JSONObject();

        try {
            params.put("district_id", districtId);

            JSONArray variantArray = new JSONArray();
            // The array keeps list order, e.g. variants [2, 4] gives variant_ids [2,4]. An empty
            // list sends an empty array, and a null list throws NullPointerException, which this
            // catch does not handle.
            for (Integer variantId : variants) {
                variantArray.put(variantId);
            }
            params.put("variant_ids", variantArray);

            // With org.json, putting a null id removes the key, so the body then has no id.
            params.put("id", id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getEndpointPath() {
        return endpointPath;
    }

    @Override
    public String getTag() {
        return logTag;
    }

    @Override
    public JSONObject getParams() {
        return params;
    }

    @Override
    public void onSuccess(ApiResponse response) {
        Log.d(logTag, "");
    }

    @Override
    public void onError(ApiErrorResponse errorResponse) {
        Log.d(logTag, "");
    }

    @Override
    public void onFailure(ApiFailureResponse failureResponse) {
        Log.d(logTag, "");
    }

}
