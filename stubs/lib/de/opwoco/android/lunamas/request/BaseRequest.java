/*
 * Stand-in for the request base class of the maker's library "lunamas"
 * (de.opwoco.android.lunamas.request.BaseRequest), which no registry serves. Written from the
 * app's request subclasses. It is not a Volley Request: ApiRequestQueue wraps it into one.
 */
package de.opwoco.android.lunamas.request;

import de.opwoco.android.lunamas.response.ResponseCallbacks;

import org.json.JSONObject;

/**
 * An api call: a path relative to the server root, JSON parameters sent as the body, and the
 * three callbacks the queue calls on the main thread.
 */
public abstract class BaseRequest {

    /**
     * @return the path relative to the server root, starting with '/'
     */
    public abstract String getEndpointPath();

    /**
     * @return the tag the request is logged and queued under
     */
    public String getTag() {
        return getClass().getName();
    }

    /**
     * @return the parameters, sent as the JSON body
     */
    public abstract JSONObject getParams();

    /**
     * The server answered with a 2xx status and a JSON object.
     */
    public abstract void onSuccess(ResponseCallbacks.ApiResponse response);

    /**
     * The server answered with an error status.
     */
    public abstract void onError(ResponseCallbacks.ApiErrorResponse response);

    /**
     * No answer, or an answer that is no JSON object.
     */
    public abstract void onFailure(ResponseCallbacks.ApiFailureResponse response);
}
