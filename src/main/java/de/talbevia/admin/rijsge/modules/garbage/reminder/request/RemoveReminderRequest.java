/*
 * Builds a removal body from one GarbageReminder (district_id, variant_id, id) and also carries
 * the state a caller needs to put the row back: the reminder, its list position, the row above it
 * and an undo flag. The constructor fixes the reminder and the position; previousReminder and undo
 * start as null and false and are set afterwards through their setters. The callbacks here only
 * log, so restoring the list is left to overriding code.
 */
package de.talbevia.admin.rijsge.modules.garbage.reminder.request;

import android.util.Log;

import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.modules.garbage.reminder.model.GarbageReminder;
import de.opwoco.android.lunamas.request.BaseRequest;
import de.opwoco.android.lunamas.response.ResponseCallbacks.ApiErrorResponse;
import de.opwoco.android.lunamas.response.ResponseCallbacks.ApiFailureResponse;
import de.opwoco.android.lunamas.response.ResponseCallbacks.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API call to remove a reminder from the server for the user id.
 */
public class RemoveReminderRequest extends BaseRequest {
    private TitanApp app;

    // logging
    private static String logTag = "GarbageReminderAdd";

    // Endpoint
    // convention: prepend '/' for endpointPaths
    private String endpointPath = "/api/v1.0/mobile/appadmin/garbage/RemoveReminder.json";

    private JSONObject params;

    // will be saved in the request because of 'undo' functionality
    private GarbageReminder reminder;
    /**
     * Index the reminder had when the request was built; an override can reinsert the reminder
     * here after a failed call.
     */
    private int position;

    /**
     * Configure the request for sending
     */
    public RemoveReminderRequest(TitanApp app, GarbageReminder reminder, int position) {
        this.app = app;
        this.reminder = reminder;
        this.position = position;

        params = new JSONObject();

        // identify the reminder to remove
        try {
            params.put("district_id", reminder.getDistrictId());
            // Sends a single variant_id, unlike the variant_ids array used for batch removal.
            params.put("variant_id", reminder.getVariantId());
            params.put("id", reminder.getId());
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

    public GarbageReminder getReminder() {
        return reminder;
    }

    public int getPosition() {
        return position;
    }

    private GarbageReminder previousReminder;

    private boolean undo;

    public boolean isUndo() {
        return undo;
    }

    public void setUndo(boolean undo) {
        this.undo = undo;
    }

    public GarbageReminder getPreviousReminder() {
        return previousReminder;
    }

    public void setPreviousReminder(GarbageReminder previousReminder) {
        this.previousReminder = previousReminder;
    }
}
