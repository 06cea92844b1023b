/*
 * Builds a multipart chat reply. The JSON parameters carry the chat id, the attachment compression
 * flag and a nested data object holding the message text. An optional media file goes into the
 * files map under "media". The MultipartRequest base reads all of this through getParams, getFiles
 * and getEndpointPath.
 */
package de.talbevia.admin.rijsge.modules.chat.request;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import de.opwoco.android.lunamas.request.MultipartRequest;
import de.opwoco.android.lunamas.response.ResponseCallbacks;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyRequest extends MultipartRequest
{
	private String url = "/api/v1.0/mobile/appadmin/chat/Reply.json";
	private Context context;
	private JSONObject params;
	private HashMap<String, File> files;

	/**
	 * With a null mediaFile the files map stays empty but non-null. For example, id "7" and
	 * message "Hi" give id "7", attachmentCompression as passed and data.message "Hi".
	 */
	public ReplyRequest(Context context, String id, String message, File mediaFile, boolean enableAttachmentCompression)
	{
		this.context = context;

		JSONObject jsonParams = new JSONObject();
		JSONObject jsonData = new JSONObject();
		files = new HashMap<>();

		try
		{
			jsonParams.put("id", id);
			jsonParams.put("attachmentCompression", enableAttachmentCompression);
			jsonData.put("message", message);
			if (mediaFile != null)
				files.put("media", mediaFile);
			jsonParams.put("data", jsonData);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		this.params = jsonParams;
	}

	@Override
	public JSONObject getParams()
	{
		return this.params;
	}

	@Override
	public String getEndpointPath()
	{
		return this.url;
	}

	@Override
	public void onSuccess(ResponseCallbacks.ApiResponse apiResponse)
	{
		Log.w("FormSubmitRequest", "Success");
	}

	@Override
	public void onError(ResponseCallbacks.ApiErrorResponse apiErrorResponse)
	{
		Log.e("FormSubmitRequest", "response: " + apiErrorResponse.getErrorMessage());
	}

	@Override
	public void onFailure(ResponseCallbacks.ApiFailureResponse apiFailureResponse)
	{
		// A transport failure shows a long toast through the stored context, while an API error
		// only logs.
		Toast.makeText(context, "onError", Toast.LENGTH_LONG).show();
	}


	@Override
	public HashMap<String, File> getFiles()
	{
		return this.files;
	}
}
