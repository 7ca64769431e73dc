/*
 * Holds everything one background send needs, which SerialTaskExecutor reads when queuing it.
 * ServiceAsyncTask copies these fields when it is built, so setter calls after scheduling do not
 * change a send already started.
 */
package com.valravik.android.service.client;

import android.content.Context;

import org.json.JSONObject;

public class Task {
  private Context context;
  private String className;
  private JSONObject jsonObject;
  /**
   * May be null; addToQueue and onPostExecute check for null before calling it.
   */
  private PyzePost.PyzePyzeServiceResponseListener listener;
  /**
   * Only SAVE leads to a network send in doInBackground; any other type yields a null result.
   */
  private PyzePost.OperationType type;
  /**
   * When true, a send that fails or finds no network is not stored again, and addToQueue passes
   * null to the listener instead.
   */
  private boolean mIsDataFromLocalDisk = false;

  public Task(Context context, String className, JSONObject jsonObject, PyzePost.PyzePyzeServiceResponseListener listener,
      PyzePost.OperationType type, boolean isDataFromDisk) {
    this.context = context;
    this.className = className;
    this.listener = listener;
    this.jsonObject = jsonObject;
    this.type = type;
    this.mIsDataFromLocalDisk = isDataFromDisk;
  }

  public Context getContext() {
    return context;
  }

  public void setContext(Context context) {
    this.context = context;
  }

  public String getClassName() {
    return className;
  }

  public void setClassName(String className) {
    this.className = className;
  }

  public JSONObject getJsonObject() {
    return jsonObject;
  }

  public void setJsonObject(JSONObject jsonObject) {
    this.jsonObject = jsonObject;
  }

  public PyzePost.PyzePyzeServiceResponseListener getListener() {
    return listener;
  }

  public void setListener(PyzePost.PyzePyzeServiceResponseListener listener) {
    this.listener = listener;
  }

  public PyzePost.OperationType getType() {
    return type;
  }

  public void setType(PyzePost.OperationType type) {
    this.type = type;
  }

  public boolean isDataFromDisk() {
    return mIsDataFromLocalDisk;
  }

  public void setDataFromDisk(boolean isDataFromDisk) {
    this.mIsDataFromLocalDisk = isDataFromDisk;
  }
}
