/*
 * Handles the Play install-referrer broadcast. It fills a traits object with common data, then, if
 * the app key resolves and the referrer extra is non-empty, posts the traits with a refID under
 * "t" and logs an attribution event carrying the referrer. Any exception, including one from a
 * missing action, is caught and logged, so the broadcast never fails.
 */
package com.valravik.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valravik.android.service.PyzeRestAPIResponse;
import com.valravik.android.service.client.PyzePost;
import com.valravik.android.utils.Log;

import java.util.HashMap;

import org.json.JSONObject;

public class PlayRefReceiver extends BroadcastReceiver {

	private static final String KEY_REFERRER = "referrer";

	@Override
	public void onReceive(final Context context, Intent intent) {

		final JSONObject poTraits = new JSONObject();

		try {

			if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
				PyzeManager.sendCommonData(context, poTraits);

				// A null result here skips all referrer handling.
				String appID = PyzeMetrics.getJSONObject(PyzeMetrics.getPyzeAppKey(context));
				if(appID != null){
					String refID = intent.getStringExtra(KEY_REFERRER);					
					// Both a missing and an empty referrer are ignored, so nothing is posted for
					// them.
					if(refID != null && refID.length() != 0){
						poTraits.put("refID", PyzeMetrics.getJSONObject(refID));
						PyzePost.save(context, "t", poTraits, new PyzePost.PyzePyzeServiceResponseListener() {

							@Override
							public void handleResponse(PyzeRestAPIResponse response) {

								// The post only logs its outcome; no retry or stored state depends
								// on it.
								if(response != null &&  !response.isFailed()){
									Log.d("refID synced successfully.");
								}else{
									Log.e("Some problem occured. Please follow the setup instructions.");
								}
							}
						}, false);
						
						HashMap<String, String> valuesMap = new HashMap<String, String>();
						valuesMap.put("source", refID);
						// The event is sent right after the post is started and does not wait for
						// its result, so it is sent even if the post fails.
						PyzeEvents.postCustomEventWithAttributes("Pyze.Attribution", valuesMap);
					}				
				}
			}
		} catch (Exception e) {
			Log.e("Error while saving device traits" , e);
		}
	}
}
