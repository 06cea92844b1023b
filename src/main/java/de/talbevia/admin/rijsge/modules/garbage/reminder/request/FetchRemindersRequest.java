/*
 * Sends only the id in a JSON body to the reminder listing endpoint. The body is built once in the
 * constructor and returned as the same object by getParams. The callbacks just log an empty
 * message, so response handling must come from an override.
 */
package de.talbevia.admin.rijsge.modules.garbage.reminder.request;

import android.util.Log;

import de.talbevia.admin.rijsge.TitanApp;
import de.opwoco.android.lunamas.request.BaseRequest;
import de.opwoco.android.lunamas.response.ResponseCallbacks.ApiErrorResponse;
import de.opwoco.android.lunamas.response.ResponseCallbacks.ApiFailureResponse;
import de.opwoco.android.lunamas.response.ResponseCallbacks.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API call to fetch all subscribed reminders from the server.
 */
public class FetchRemindersRequest extends BaseRequest {
    private static String logTag = "GarbageMyReminder";
    private TitanApp app;

    // Endpoint
    // convention: prepend '/' for endpointPaths
    private String endpointPath = "/api/v1.0/mobile/appadmin/garbage/MyReminders.json";

    private JSONObject params;

    /**
     * Configure the request for sending
     */
    public FetchRemindersRequest(TitanApp app, String id) {
        this.app = app;

        params = new JSONObject();

        try {
            // Under org.json rules a null id removes the key, leaving an empty body; the catch
            // only prints a stack trace, so construction never fails here.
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

    /**
     * Only logs; no parsing of the reply happens in this class.
     */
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
