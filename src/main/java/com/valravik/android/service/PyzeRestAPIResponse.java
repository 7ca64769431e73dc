/*
 * Wraps an HTTP status code and body text from a PyzeRestAPI call, or marks a request that was
 * saved offline instead of sent. The status checks classify the outcome, and getException turns a
 * failed outcome into a PyzeException whose code and message come from the body's JSON "code" and
 * "error" fields when present.
 */
package com.valravik.android.service;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

public class PyzeRestAPIResponse {
    static final String RESPONSE_CODE_JSON_KEY = "code";
    static final String RESPONSE_ERROR_JSON_KEY = "error";

    private String mResponse;
    private int mResponseCode;
    /**
     * When true, every failure check returns true regardless of the status code.
     */
    private boolean isSavedOffline = false;

    /**
     * create a response object
     * 
     * @param responseCode
     *            - http response or 0 for connection error
     * @param response
     */
    public PyzeRestAPIResponse(int responseCode, String response) {
        mResponseCode = responseCode;
        mResponse = response;
    }

    /**
     * With true, getJsonObject returns an empty object rather than parsing the null body.
     */
    public PyzeRestAPIResponse(boolean savedOffline) {
        mResponseCode = 0;
        isSavedOffline = savedOffline;
    }

    public JSONObject getJsonObject() {
        JSONObject jsonObject = null;
        try {
            if(isSavedOffline) {
                jsonObject = new JSONObject();
            } else {
                // A body that is not valid JSON leaves the result null.
                jsonObject = new JSONObject(mResponse);
            }
        } catch (ParseException e) {
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    /**
     * returns true if the request was saved offline, did not send, or the PyzeRestAPI response has an error code.
     * 
     * @return true or false
     */
    public boolean isFailed() {
        return isSavedOffline || hasConnectionFailed() || hasErrorCode();
    }

    /**
     * returns true if we did not even manage to send the post request to PyzeRestAPI
     * 
     * @return true or false
     */
    public boolean hasConnectionFailed() {
        return isSavedOffline || mResponseCode == 0;
    }

    public boolean hasErrorCode() {
        // Only 200 through 299 count as success; for example, 204 passes, while 301 and 0 fail.
        return isSavedOffline || mResponseCode < 200 || mResponseCode >= 300;
    }

    public PyzeException getException() {
        PyzeException ex = null;
        // Connection failure is checked first, so a status of 0 or an offline save gives code 100
        // without reading the body.
        if (hasConnectionFailed()) {
            ex = new PyzeException(100, "Connection to PyzeRestAPI servers failed.");
        } else {
            if (!hasErrorCode()) {
                ex = new PyzeException(119, "getException called with successful response");
            } else {
                JSONObject jObj = getJsonObject();
                if (jObj == null) {
                    ex = new PyzeException(107, "Invalid response from PyzeRestAPI servers.");
                } else {
                    // These defaults apply when the body lacks a "code" or "error" field; each
                    // field is read separately, so one may be present without the other.
                    int code = 109;
                    String message = "Error undefinted by PyzeRestAPI server.";
                    try {
                        code = jObj.getInt(RESPONSE_CODE_JSON_KEY);
                    } catch (JSONException e) {
                    }
                    try {
                        message = jObj.getString(RESPONSE_ERROR_JSON_KEY);
                    } catch (JSONException e) {
                    }
                    ex = new PyzeException(code, message);
                }
            }
        }
        return ex;
    }

    public static PyzeException getConnectionFailedException(String log) {
        return new PyzeException(100, "Connection failed with PyzeRestAPI servers.  Log: " + log);
    }

    public static PyzeException getConnectionFailedException(Throwable t) {
        return getConnectionFailedException(t.getMessage());
    }

    public int getStatusCode() {
        return mResponseCode;
    }


}
