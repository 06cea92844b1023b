/*
 * Stand-in for the api request of the maker's library "lunamas"
 * (de.opwoco.android.lunamas.request.ApiRequest), which no registry serves. Written from its
 * subclass FormSubmitRequest.
 */
package de.opwoco.android.lunamas.request;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * A request whose parameters are its body and which may carry attachments: when the map is not
 * empty it is sent as multipart/form-data, the body in part "json" and one part per map key.
 */
public abstract class ApiRequest extends BaseRequest {

    /**
     * @return the JSON body
     */
    public abstract JSONObject getBody();

    /**
     * @return the files to upload by part name
     */
    public abstract HashMap<String, File> getAttachments();

    @Override
    public JSONObject getParams() {
        return getBody();
    }
}
