/*
 * Stand-in for the response types of the maker's library "lunamas"
 * (de.opwoco.android.lunamas.response.ResponseCallbacks), which no registry serves. Written from
 * the app's request callbacks.
 */
package de.opwoco.android.lunamas.response;

import org.json.JSONObject;

/**
 * The answers ApiRequestQueue hands to the callbacks of a BaseRequest.
 */
public final class ResponseCallbacks {

    private ResponseCallbacks() {
    }

    /**
     * A 2xx answer with a JSON object.
     */
    public static class ApiResponse {

        private final JSONObject json;

        public ApiResponse(JSONObject json) {
            this.json = json;
        }

        /**
         * @return the whole body
         */
        public JSONObject getJson() {
            return json;
        }

        /**
         * @return the body's "data" object when it has one, else the whole body
         */
        public JSONObject getData() {
            JSONObject data = json.optJSONObject("data");
            return data != null ? data : json;
        }
    }

    /**
     * An answer with an error status.
     */
    public static class ApiErrorResponse {

        private final String errorMessage;
        private final String response;

        public ApiErrorResponse(String errorMessage, String response) {
            this.errorMessage = errorMessage;
            this.response = response;
        }

        /**
         * @return the body's "error" text, or "HTTP <status>" when the body has none
         */
        public String getErrorMessage() {
            return errorMessage;
        }

        /**
         * @return the raw body
         */
        public String getResponse() {
            return response;
        }
    }

    /**
     * No answer, or an answer that could not be read as a JSON object.
     */
    public static class ApiFailureResponse {

        private final Throwable error;
        private final String response;

        public ApiFailureResponse(Throwable error, String response) {
            this.error = error;
            this.response = response;
        }

        /**
         * @return the cause
         */
        public Throwable getError() {
            return error;
        }

        /**
         * @return the raw body if an answer came, else null
         */
        public String getResponse() {
            return response;
        }
    }
}
