/*
 * Describes the server call that fetches the streets of one module: the endpoint path, a JSON body
 * with the module id under the key "id", and a log tag. The callbacks here only write a debug log.
 * The street list subclasses this request anonymously and overrides them to cache, parse or report
 * the response.
 */
package de.talbevia.admin.rijsge.modules.garbagestreet.request;

import android.util.Log;

import de.talbevia.admin.rijsge.TitanApp;
import de.opwoco.android.lunamas.request.BaseRequest;
import de.opwoco.android.lunamas.response.ResponseCallbacks;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of the streets.
 * <p/>
 * Reads the streets of a module from the server.
 */

public class StreetRequest extends BaseRequest {

    private static String TAG = "StreetRequest";
    private TitanApp app;
    private JSONObject params;
    private String path = "/api/v1.0/mobile/appadmin/garbage/Streets.json";

    public StreetRequest(TitanApp app, String moduleId) {

        this.app = app;

        // Built once in the constructor and returned unchanged by getParams on every call.
        params = new JSONObject();

        try {

            params.put("id", moduleId);

        } catch (JSONException e) {

            e.printStackTrace();
        }

    }

    @Override
    public String getEndpointPath() {
        return path;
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
