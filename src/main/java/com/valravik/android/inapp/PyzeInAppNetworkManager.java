/*
 * Fetches in-app message data from the server and turns each JSON reply into a value: the unread
 * count, the list of unread message metadata, or one full message with its template. Each method
 * first checks that PyzeManager has a context and a network connection; if not, no request is
 * made. Otherwise it writes a JSON body with pak, paid and paid2, reads the status, and parses the
 * reply with PyzeMetrics.getJsonFromInputStream only on HTTP 200. None of the methods throw: IO
 * and JSON errors are printed and a fallback is returned. getMessageWithMid takes a Metadata of
 * the kind built by getUnreadMessageMetadata and sends its mid and cid.
 */
package com.valravik.android.inapp;

import android.text.TextUtils;

import com.valravik.android.PyzeManager;
import com.valravik.android.PyzeMetrics;
import com.valravik.android.inapp.dto.Button;
import com.valravik.android.inapp.dto.Message;
import com.valravik.android.inapp.dto.Metadata;
import com.valravik.android.inapp.dto.MetadataList;
import com.valravik.android.inapp.dto.TemplateData;
import com.valravik.android.service.PyzeRestAPI;
import com.valravik.android.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class has methods to have interaction with pyze server via network.
 */

public class PyzeInAppNetworkManager {

    /**
     * Returns the "count" field of the reply, or -1 for every failure: no context, no connection,
     * a status other than 200, a missing key, or an IO or JSON error. Callers cannot tell which
     * failure happened from the value, and -1 keeps failures apart from a real count of zero.
     */
    public static int getUnreadMessageCount(String pak, String paid, String paid2) {

        HttpURLConnection conn = null;
        try {
            // When this guard fails, nothing is sent and control falls through to the final return
            // of -1.
            if (PyzeManager.getContext() != null && PyzeMetrics.haveNetworkConnection(PyzeManager.getContext())) {
                URL sendURL = new URL(PyzeRestAPI.getUnreadMessageCountApi());
                conn = (HttpURLConnection) sendURL.openConnection();
                conn.setRequestMethod("PUT");
                conn.addRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept-Charset", "UTF-8");

                JSONObject jsonParam = new JSONObject();
                jsonParam.put("paid", paid);
                jsonParam.put("paid2", paid2);
                jsonParam.put("pak", pak);

                // HttpURLConnection only allows getOutputStream after setDoOutput(true), so this
                // must come before the writer is opened.
                conn.setDoOutput(true);
                PrintWriter printout = new PrintWriter(conn.getOutputStream());
                printout.print(jsonParam.toString());
                printout.flush();
                // The body is fully written and closed before getResponseCode, which finishes the
                // request and blocks until the status arrives.
                printout.close();

                int statusCode = conn.getResponseCode();
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = conn.getInputStream();
                    // This helper may return null, which the check below sends to the "invalid
                    // key" branch.
                    JSONObject jsonResObject = PyzeMetrics.getJsonFromInputStream(inputStream);

                    if (jsonResObject != null && jsonResObject.has("count")) {
                        // getInt throws JSONException when the value cannot be read as an int;
                        // that is caught below and the method returns -1.
                        return jsonResObject.getInt("count");
                    } else {
                        Log.d("getUnreadMessageCount API: Invalid key : count");
                    }
                } else {
                    Log.d("getUnreadMessageCount API: Failed with response code: " + statusCode);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Disconnecting also closes the response stream.
            if (conn != null) {
                conn.disconnect();
            }
        }

        // Every path that does not return a count ends here.
        return -1;
    }

    /**
     * Returns a list that is never null. It is created outside the try, so entries parsed before a
     * failure are kept. For example, with three entries where the second lacks "title", getString
     * throws at i = 1 and the list holds only the first entry.
     */
    public static MetadataList getUnreadMessageMetadata(String pak, String paid, String paid2) {
        MetadataList metadataList = new MetadataList();
        HttpURLConnection conn = null;
        try {
            if (PyzeManager.getContext() != null && PyzeMetrics.haveNetworkConnection(PyzeManager.getContext())) {
                URL sendURL = new URL(PyzeRestAPI.getUnreadMessageMetadataApi());
                conn = (HttpURLConnection) sendURL.openConnection();
                conn.setRequestMethod("POST");
                conn.addRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept-Charset", "UTF-8");

                JSONObject jsonParam = new JSONObject();
                jsonParam.put("paid", paid);
                jsonParam.put("paid2", paid2);
                jsonParam.put("pak", pak);

                conn.setDoOutput(true);
                PrintWriter printout = new PrintWriter(conn.getOutputStream());
                printout.print(jsonParam.toString());
                printout.flush();
                printout.close();

                int statusCode = conn.getResponseCode();
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = conn.getInputStream();
                    JSONObject jsonResObject = PyzeMetrics.getJsonFromInputStream(inputStream);
                    // A reply without "metadatalist" or with an empty array only logs, and the
                    // empty list is returned.
                    if (jsonResObject != null && jsonResObject.has("metadatalist")) {
                        JSONArray jsonResArray = jsonResObject.getJSONArray("metadatalist");
                        if (jsonResArray != null && jsonResArray.length() > 0) {
                            for (int i = 0; i < jsonResArray.length(); i++) {
                                Metadata metadata = new Metadata();
                                JSONObject jsonObj = jsonResArray.getJSONObject(i);
                                // cid, mid and title are all required. A missing one throws
                                // JSONException and ends the loop at that entry.
                                metadata.cid = jsonObj.getString("cid");
                                metadata.mid = jsonObj.getString("mid");
                                metadata.title = jsonObj.getString("title");
                                // isRead is always set to false here; the reply is never read for
                                // a read flag.
                                metadata.isRead = false;
                                metadataList.add(metadata);
                                Log.d("getUnreadMessageMetadata API: Success : Metadata at index : " + i);
                            }
                        } else {
                            Log.d("getUnreadMessageMetadata API: Jsonresponse array is null or empty.");
                        }
                    } else {
                        Log.d("getUnreadMessageMetadata API: Invalid key : metadatalist");
                    }
                } else {
                    Log.d("getUnreadMessageMetadata API: Failed with response code: " + statusCode);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Disconnecting also closes the response stream.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return metadataList;
    }

    /**
     * Returns a Message that is never null. Fields are filled in order, so a failure partway
     * leaves earlier fields set and later ones unset. The metadata is attached only when the whole
     * payload parses, so message.metadata is null after any failure.
     */
    public static Message getMessageWithMid(String pak, String paid, String paid2, Metadata metadata) {
        Message message = new Message();
        HttpURLConnection conn = null;
        try {
            if (PyzeManager.getContext() != null && PyzeMetrics.haveNetworkConnection(PyzeManager.getContext())) {
                URL sendURL = new URL(PyzeRestAPI.getUnreadMessageApi());
                conn = (HttpURLConnection) sendURL.openConnection();
                conn.setRequestMethod("PUT");
                conn.addRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept-Charset", "UTF-8");

                JSONObject jsonParam = new JSONObject();
                jsonParam.put("paid", paid);
                jsonParam.put("paid2", paid2);
                jsonParam.put("pak", pak);
                // metadata must be non-null; its mid and cid select the message on the server.
                jsonParam.put("mid", metadata.mid);
                jsonParam.put("cid", metadata.cid);

                conn.setDoOutput(true);
                PrintWriter printout = new PrintWriter(conn.getOutputStream());
                printout.print(jsonParam.toString());
                printout.flush();
                printout.close();

                int statusCode = conn.getResponseCode();
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = conn.getInputStream();
                    JSONObject jsonResObject = PyzeMetrics.getJsonFromInputStream(inputStream);
                    // title, msg, templateId and templateData are required keys inside "payload";
                    // a missing one throws and skips the rest.
                    if (jsonResObject != null && jsonResObject.has("payload")) {
                        JSONObject payloadObj = jsonResObject.getJSONObject("payload");
                        message.title = payloadObj.getString("title");
                        message.body = payloadObj.getString("msg");
                        message.templateId = payloadObj.getString("templateId");
                        // templateData arrives as a JSON string nested in the payload and is
                        // parsed separately. An empty string leaves message.templateData unset.
                        String templateDataString = payloadObj.getString("templateData");
                        if (!TextUtils.isEmpty(templateDataString)) {
                            JSONObject templateJson = new JSONObject(templateDataString);
                            TemplateData templateData = new TemplateData();
                            // titleColor and msgColor are required in the template JSON.
                            // imageSourceURL and buttons are optional.
                            templateData.titleColor = templateJson.getString("titleColor");
                            templateData.msgColor = templateJson.getString("msgColor");
                            Log.d(templateData.titleColor + " " + templateData.msgColor);
                            if (templateJson.has("imageSourceURL")) {
                                templateData.imageUrl = templateJson.getString("imageSourceURL");
                                Log.d("Image URL found: " + templateData.imageUrl);
                            }
                            if (templateJson.has("buttons")) {
                                // The list is created whenever the "buttons" key exists, so an
                                // empty array gives an empty list rather than null.
                                templateData.buttons = new ArrayList<>();
                                JSONArray buttonArray = templateJson.getJSONArray("buttons");
                                if (buttonArray.length() > 0) {
                                    for (int i = 0; i < buttonArray.length(); i++) {
                                        JSONArray array = buttonArray.getJSONArray(i);
                                        if (array.length() > 0) {
                                            Button button = new Button();
                                            for (int j = 0; j < array.length(); j++) {
                                                if (j == 0) {
                                                    button.title = array.getString(j);
                                                } else if (j == 1) {
                                                    button.action = array.getString(j);
                                                } else if (j == 2) {
                                                    button.backgroundColor = array.getString(j);
                                                } else if (j == 3) {
                                                    button.titleColor = array.getString(j);
                                                }
                                            }
                                            templateData.buttons.add(button);
                                        }
                                    }
                                }
                            }
                            // Template data is attached only after all of it has parsed.
                            message.templateData = templateData;
                        }
                        // Set last, so a message with metadata is one whose payload parsed fully.
                        message.metadata = metadata;
                        Log.d("getMessageWithMid API: success : message : body : " + message.body);
                    } else {
                        Log.d("getMessageWithMid API: Invalid key : payload");
                    }
                } else {
                    Log.d("getMessageWithMid API: Failed with response code: " + statusCode);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Disconnecting also closes the response stream.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return message;
    }
}
