/*
 * Turns the form fields into an API request: a JSON body carrying the form id, the compression
 * flag and a "data" object with one entry per input, plus a map of files for media fields. The
 * constructor does all the work. The overridden hooks only hand out the prepared body, the fixed
 * endpoint path and the attachments, and log the server's reply.
 */
package de.talbevia.admin.rijsge.modules.form.request;

import android.content.Context;
import android.util.Log;

import de.talbevia.admin.rijsge.modules.form.field.FormField;
import de.opwoco.android.lunamas.response.ResponseCallbacks.ApiErrorResponse;
import de.opwoco.android.lunamas.response.ResponseCallbacks.ApiFailureResponse;
import de.opwoco.android.lunamas.response.ResponseCallbacks.ApiResponse;
import de.opwoco.android.lunamas.request.ApiRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FormSubmitRequest extends ApiRequest
{

    private String endpoint = "/api/v1.0/mobile/appadmin/form/Submit.json";
    /**
     * Maps a field key to the file picked for a media field; media values go here instead of into
     * "data".
     */
    private HashMap<String, File> attachments = new HashMap<>();
    private Context context;
    private JSONObject body;
    private HashMap<String,File> pendingFiles;

    // Data: append data to request body
    public FormSubmitRequest (ArrayList<FormField> fields, Context context, String formId, boolean attachmentCompression)
    {

        this.context = context;

        JSONObject body = new JSONObject();
        JSONObject dataObject = new JSONObject();
        this.pendingFiles = new HashMap<>();

        try
        {

            // Add meta information
            body.put("id", formId);
            body.put("attachmentCompression", attachmentCompression);

            // Every field except the "submit" row, which the form screen appends for its button,
            // becomes part of the request.
            for (FormField field: fields)
            {

                // Disregard Submit button
                if (!field.getType().equals("submit"))
                {

                    // The key is the field's "name" from its JSON. When that is empty, the
                    // lowercased label is used instead, e.g. a field labelled "Email" with no name
                    // is sent as "email".
                    String fieldName = null;

                    // Get the name of the field
                    if (field.getName() != null && !field.getName().equals(""))
                    {
                        fieldName = field.getName();
                    }
                    else
                    {
                        fieldName = field.getLabel().toLowerCase();
                    }

                    // Differentiate between input types
                    if (field.getType().equals("media"))
                    {
                        // A media field with no chosen file is left out of the request entirely.
                        if (field.getFile() != null)
                        {
                            this.attachments.put(fieldName, field.getFile());
                        }
                    }
                    else if (field.getType().equals("checkbox"))
                    {
                        // Checkbox values are sent as JSON booleans. Any other string, including
                        // the default "", leaves the key out of "data".
                        if (field.getValue().equals("true"))
                        {
                            dataObject.put(fieldName, true);
                        }
                        else if (field.getValue().equals("false"))
                        {
                            dataObject.put(fieldName, false);
                        }
                    }
                    else
                    {
                        // Text fields send their value as a string, so an untouched field is sent
                        // as "".
                        dataObject.put(fieldName, field.getValue());
                    }
                }

            }

            body.put("data", dataObject);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // This runs even after a JSONException, so the stored body then holds only the keys added
        // before the exception.
        this.body = body;
    }


    /**
     * Get request body
     */
    @Override
    public JSONObject getBody()
    {
        return this.body;
    }


    /**
     * Get request endpoint
     */
    @Override
    public String getEndpointPath()
    {
        return this.endpoint;
    }

    /**
     * Submit action was successful
     */
    @Override
    public void onSuccess(ApiResponse response)
    {
        Log.d("FormSubmitRequest", "Success");
    }

    /**
     * Submit action was not successful
     */
    @Override
    public void onError(ApiErrorResponse response)
    {
        Log.d("FormSubmitRequest", "response: " + response.getResponse());
    }

    /**
     * Submit action was not successful
     */
    @Override
    public void onFailure(ApiFailureResponse response)
    {
        Log.d("FormSubmitRequest", "response: " + response.getResponse());
    }

    /**
     * Image attachment
     */
    @Override
    public HashMap<String, File> getAttachments()
    {
        // Recreating the map here means callers always receive a map, even one that is empty.
        if (this.attachments == null) {
            this.attachments = new HashMap<>();
        }
        return this.attachments;
    }

}
