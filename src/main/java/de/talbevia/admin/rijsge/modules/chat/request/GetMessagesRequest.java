/*
 * Describes the request for the messages of one chat id. The JSON body with that id and the
 * endpoint path reach the BaseRequest machinery through getParams and getEndpointPath. A
 * successful response is ignored here, and errors and failures are only logged.
 */
package de.talbevia.admin.rijsge.modules.chat.request;

import android.content.Context;
import android.util.Log;

import de.opwoco.android.lunamas.request.BaseRequest;
import de.opwoco.android.lunamas.response.ResponseCallbacks;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMessagesRequest extends BaseRequest
{
	private String url = "/api/v1.0/mobile/appadmin/chat/GetMessages.json";
	private Context context;
	private JSONObject params;

	/**
	 * If put throws, the exception is printed and params still gets the empty object.
	 */
	public GetMessagesRequest(Context context, String id)
	{
		this.context = context;

		JSONObject jsonParams = new JSONObject();

		try
		{
			jsonParams.put("id", id);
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
	}

	@Override
	public void onError(ResponseCallbacks.ApiErrorResponse apiErrorResponse)
	{
		Log.d("FormSubmitRequest", "response: " + apiErrorResponse.getErrorMessage());
	}

	@Override
	public void onFailure(ResponseCallbacks.ApiFailureResponse apiFailureResponse)
	{
		Log.d("FormSubmitRequest", "response: " + apiFailureResponse.getError());
	}
}
