package com.valravik.android.service.client;

import android.content.Context;

import com.valravik.android.PyzeMetrics;
import com.valravik.android.db.PyzeStorageEntity;
import com.valravik.android.service.PyzeException;
import com.valravik.android.service.PyzeRestAPI;
import com.valravik.android.service.PyzeRestAPIResponse;
import com.valravik.android.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one JSON object to the classes endpoint. If the send cannot be made or the server answers
 * with an error, the object goes to local storage for a later resend.
 */
public class PyzeNetworkManager {
  private String className;
  private JSONObject jsonObject;
  private Context context;
  private boolean mIsDataFromLocalDisk = false;

  /**
   * Constructor
   * @param className
   * @param jsonObject
   * @param context
   * @param isDataFromDisk - true if the data was read from local storage; a failed send is then not written to disk again
   */
  public PyzeNetworkManager(String className, JSONObject jsonObject, Context context, boolean isDataFromDisk){
    this.className = className;
    this.jsonObject = jsonObject;
    this.context = context;
    this.mIsDataFromLocalDisk = isDataFromDisk;
  }

  /**
   * Sends the object to the Pyze servers.
   *
   * If there is no network connection or the server responds with an error, the object is written to local
   * storage instead, unless it already came from there.
   *
   * @return The result of the call.
   * @throws PyzeException
   */
  public PyzeRestAPIResponse save()
      throws PyzeException {

    HttpURLConnection urlConnection = null;

    try {

      // When offline, the data is stored instead of connecting. Data that already came from disk
      // is not stored a second time, so the caller gets null rather than a success response.
      if (!PyzeMetrics.haveNetworkConnection(context)) {
        if (!mIsDataFromLocalDisk) { // simply save the file here
          PyzeStorageEntity e = new PyzeStorageEntity();
          e.setClassName(this.className);
          e.setJsonData(this.jsonObject.toString(2));
          e.setTimestamp(System.currentTimeMillis());
          e.setType(PyzePost.OperationType.SAVE.getType());
          PyzeStorageEntity.save(context, e);
          Log.d("PyzeServiceClient: File written to disk.");
          return new PyzeRestAPIResponse(true); // consider this operation successfully written to the disk.
        }
        else {
          Log.d("PyzeServiceClient: Duplicate File write operation avoided.");
          return null;
        }
      }

      URL url = new URL(PyzeRestAPI.getPyzeRestApiUrlClasses());
      urlConnection = (HttpURLConnection) url.openConnection();
      urlConnection.addRequestProperty("t", this.className);
      urlConnection.addRequestProperty("Content-Type", "application/json");
      urlConnection.addRequestProperty("v", PyzeMetrics.getPyzeVersionHeader());

      // This key is added before sending, so it also ends up in the copy stored after a server
      // error. The offline branch stores the object without it.
      jsonObject.put("ase", Long.toString(System.currentTimeMillis()));

      urlConnection.setDoOutput(true);
      // The writer is closed before getResponseCode is called, so the whole body is sent before
      // the status is read.
      PrintWriter writer = new PrintWriter(urlConnection.getOutputStream());
      writer.print(jsonObject.toString());
      writer.flush();
      writer.close();

      int responseCode = urlConnection.getResponseCode();
      // Only the codes listed in checkResponseForError count as errors. For any other code of 400
      // or above, HttpURLConnection's getInputStream throws IOException, and the object is stored
      // as below.
      if (!checkResponseForError(responseCode)) {
        return new PyzeRestAPIResponse(responseCode, convertInputStreamToString(urlConnection.getInputStream()));
      } else { // save to local filesystem for later retry
        if (!mIsDataFromLocalDisk) {
          PyzeStorageEntity e = new PyzeStorageEntity();
          e.setClassName(this.className);
          e.setJsonData(this.jsonObject.toString(2));
          e.setTimestamp(System.currentTimeMillis());
          e.setType(PyzePost.OperationType.SAVE.getType());
          PyzeStorageEntity.save(context, e);
          Log.d("PyzeServiceClient: File written to disk.");

          Log.d("Connection to PyzeRestAPI servers failed, with status code: " + responseCode);
          return new PyzeRestAPIResponse(true); // consider this operation successfully written to the disk.
        }
        else {
          return null; // Not saving again as this data is coming from the disk
        }
      }
    }
    catch (JSONException e) {
      e.printStackTrace();
      return null;
    }
    catch (MalformedURLException e) {
      e.printStackTrace();
      throw PyzeRestAPIResponse.getConnectionFailedException(e);
    } catch (IOException e) {
      e.printStackTrace();
      // A send that found no server, or got a status that getInputStream refuses, is stored for a
      // later resend like a listed error.
      if (!mIsDataFromLocalDisk) {
        PyzeStorageEntity entity = new PyzeStorageEntity();
        entity.setClassName(this.className);
        entity.setJsonData(this.jsonObject.toString());
        entity.setTimestamp(System.currentTimeMillis());
        entity.setType(PyzePost.OperationType.SAVE.getType());
        PyzeStorageEntity.save(context, entity);
        Log.d("PyzeServiceClient: File written to disk.");
        return new PyzeRestAPIResponse(true); // consider this operation successfully written to the disk.
      }
      throw PyzeRestAPIResponse.getConnectionFailedException(e);
    }
    finally {
      // The early offline returns leave urlConnection null, so only opened connections are
      // disconnected.
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }
  }

  /**
   * Lines are joined without separators, so "a\nb" becomes "ab".
   */
  private String convertInputStreamToString(InputStream inputStream)
      throws IOException {

    BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
    String line = "";
    String result = "";
    while((line = bufferedReader.readLine()) != null){
      result += line;
    }

     /* Close Stream */
    if(null!=inputStream){
      inputStream.close();
    }
    return result;
  }

  private boolean checkResponseForError(int responseCode) {
    // HttpURLConnection returns -1 when the response is not valid HTTP.
    if (responseCode == HttpURLConnection.HTTP_NOT_FOUND || responseCode == HttpURLConnection.HTTP_UNAUTHORIZED || responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR || responseCode == 0 || responseCode == -1) {
      return true;
    }
    return false;
  }
}
