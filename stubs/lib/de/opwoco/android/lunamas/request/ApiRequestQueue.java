/*
 * Stand-in for the request queue of the maker's library "lunamas" (de.opwoco.android.lunamas),
 * which no registry serves. Written from the app's callers of getRequestQueue().add(..); the
 * sending is done by Volley.
 */
package de.opwoco.android.lunamas.request;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import de.opwoco.android.lunamas.LunamasConfig;
import de.opwoco.android.lunamas.response.ResponseCallbacks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends each BaseRequest as a POST to the server root + getEndpointPath(): the parameters as a
 * JSON body, or, when the request carries files, as multipart/form-data with the parameters in
 * part "json" and one part per file. The answer reaches the request's callbacks on the main
 * thread: a 2xx JSON object onSuccess, an error status onError, anything else onFailure.
 */
public class ApiRequestQueue {

    private static final String TAG = "ApiRequestQueue";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int TIMEOUT_MS = 15000;

    private final LunamasConfig config;
    private final RequestQueue volleyQueue;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ApiRequestQueue(LunamasConfig config) {
        this.config = config;
        // Answers are never cached.
        this.volleyQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        this.volleyQueue.start();
    }

    /**
     * Sends the request; its callbacks run later on the main thread.
     */
    public void add(final BaseRequest request) {
        String url = config.getBaseUrl() + request.getEndpointPath();

        Map<String, File> files = null;
        if (request instanceof MultipartRequest) {
            files = ((MultipartRequest) request).getFiles();
        } else if (request instanceof ApiRequest) {
            files = ((ApiRequest) request).getAttachments();
        }

        byte[] body;
        String contentType;
        try {
            if (files != null && !files.isEmpty()) {
                String boundary = "lunamas-" + UUID.randomUUID();
                body = buildMultipart(boundary, request.getParams(), files);
                contentType = "multipart/form-data; boundary=" + boundary;
            } else {
                body = request.getParams().toString().getBytes(UTF_8);
                contentType = "application/json; charset=utf-8";
            }
        } catch (final IOException e) {
            Log.e(TAG, request.getTag() + ": attachment not readable", e);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    request.onFailure(new ResponseCallbacks.ApiFailureResponse(e, null));
                }
            });
            return;
        }

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                request.onSuccess(new ResponseCallbacks.ApiResponse(json));
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                deliverError(request, error);
            }
        };

        BodyRequest volleyRequest = new BodyRequest(url, body, contentType, listener, errorListener);
        volleyRequest.setTag(request.getTag());
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        volleyQueue.add(volleyRequest);
    }

    /**
     * An error status goes to onError, everything else (no connection, timeout, a body that is
     * no JSON object) to onFailure.
     */
    private void deliverError(BaseRequest request, VolleyError error) {
        NetworkResponse networkResponse = error.networkResponse;
        String raw = networkResponse != null && networkResponse.data != null
                ? new String(networkResponse.data, charsetOf(networkResponse)) : null;
        Log.d(TAG, request.getTag() + ": " + error);

        if (networkResponse != null && (networkResponse.statusCode < 200 || networkResponse.statusCode > 299)) {
            String message = null;
            if (raw != null) {
                try {
                    message = new JSONObject(raw).optString("error", null);
                } catch (JSONException e) {
                    // the body is no JSON object
                }
            }
            if (message == null) {
                message = "HTTP " + networkResponse.statusCode;
            }
            request.onError(new ResponseCallbacks.ApiErrorResponse(message, raw));
        } else {
            request.onFailure(new ResponseCallbacks.ApiFailureResponse(error, raw));
        }
    }

    private static Charset charsetOf(NetworkResponse response) {
        return Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
    }

    /**
     * multipart/form-data: part "json" with the parameters, then one part per file.
     */
    private static byte[] buildMultipart(String boundary, JSONObject params, Map<String, File> files)
            throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        out.write(("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"json\"\r\n"
                + "Content-Type: application/json; charset=utf-8\r\n\r\n").getBytes(UTF_8));
        out.write(params.toString().getBytes(UTF_8));
        out.write("\r\n".getBytes(UTF_8));

        for (Map.Entry<String, File> entry : files.entrySet()) {
            File file = entry.getValue();
            String type = URLConnection.guessContentTypeFromName(file.getName());
            out.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: " + (type != null ? type : "application/octet-stream")
                    + "\r\n\r\n").getBytes(UTF_8));
            out.write(FileUtils.readFileToByteArray(file));
            out.write("\r\n".getBytes(UTF_8));
        }

        out.write(("--" + boundary + "--\r\n").getBytes(UTF_8));
        return out.toByteArray();
    }

    /**
     * The Volley request for one BaseRequest: a POST with a ready body, answered by a JSON object.
     */
    private static class BodyRequest extends Request<JSONObject> {

        private final byte[] body;
        private final String contentType;
        private final Response.Listener<JSONObject> listener;

        BodyRequest(String url, byte[] body, String contentType,
                    Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(Method.POST, url, errorListener);
            this.body = body;
            this.contentType = contentType;
            this.listener = listener;
        }

        @Override
        public String getBodyContentType() {
            return contentType;
        }

        @Override
        public byte[] getBody() {
            return body;
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                return Response.success(new JSONObject(new String(response.data, charsetOf(response))), null);
            } catch (JSONException e) {
                // keeps the answer, so onFailure can show its body
                return Response.error(new ParseError(response));
            }
        }

        @Override
        protected void deliverResponse(JSONObject response) {
            listener.onResponse(response);
        }
    }
}
