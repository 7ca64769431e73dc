/*
 * Saves user identity fields as strings in the Pyze preferences and sends them to the server. Each
 * setter writes its key, sets "identity_changed" to true, commits, and then calls postIfChanged.
 * That builds a JSON object from the common data plus every stored identity key and posts it under
 * "t". A successful post stores the time in "t-msSince1970". Because every stored field is added,
 * each setter call sends all identity fields, not only the one that changed.
 */
package com.valravik.android;

import android.content.SharedPreferences;

import com.valravik.android.service.PyzeRestAPIResponse;
import com.valravik.android.service.client.PyzePost;
import com.valravik.android.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PyzeIdentity {

	public static void setAppSpecificUserId(String appSpecificUserId){
		writeIdentityToPreference("appSpecificUserId", appSpecificUserId);
	}

	public static void setFBId(String fbId){
		writeIdentityToPreference("fbId", fbId);
	}

	public static void setTwitterId(String twitterId){
		writeIdentityToPreference("twitterId", twitterId);
	}

	public static void setEmailId(String emailId){
		// The e-mail is stored under "email_d"; getJsonObjectToPost reads the same key, so the two
		// must stay the same.
		writeIdentityToPreference("email_d", emailId);
	}

	public static void setPhoneNumber(String phoneNumber){
		writeIdentityToPreference("phoneNumber", phoneNumber);
	}

	public static void setName(String name){
		writeIdentityToPreference("user_name", name);
	}

	private static String getValue(String key){
		SharedPreferences settings = PyzeManager.getPyzePreferences(PyzeManager.getContext());
		// A key that was never set gives the empty string.
		return settings.getString(key, "");
	}

	/**
	 * Post identity traits only if something has changed.
	 */
	private static void postIfChanged(){
		SharedPreferences settings = PyzeManager.getPyzePreferences(PyzeManager.getContext());
		// The flag must both exist and be true before anything is sent.
		if(settings.contains("identity_changed")){
			boolean deviceTraitsChanged = settings.getBoolean("identity_changed", false);
			if(deviceTraitsChanged){
				JSONObject poTraits = getJsonObjectToPost();
				// An empty object is not posted.
				if(poTraits != null && poTraits.length() > 0){
					postIdentityDataToserver(poTraits);
				}
			}
		}
	}

	/**
	 * Post all identity traits that we have.
	 */
	private static void forcePostAll(){
		SharedPreferences settings = PyzeManager.getPyzePreferences(PyzeManager.getContext());
		// This posts whenever the flag key exists, whatever its value, so previously saved fields
		// are resent.
		boolean shouldPost = settings.contains("identity_changed");
		if(shouldPost){
			JSONObject poTraits = getJsonObjectToPost();
			if(poTraits != null && poTraits.length() > 0){
				postIdentityDataToserver(poTraits);
			}
		}
	}

	private static void writeIdentityToPreference(String key, String value){
		SharedPreferences settings = PyzeManager.getPyzePreferences(PyzeManager.getContext());
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.putBoolean("identity_changed", true);
		// commit writes at once, so postIfChanged, called next, already sees the new value and the
		// true flag.
		editor.commit();
		// The post happens on every setter call, so setting six fields in a row makes six posts.
		postIfChanged();
	}

	/**
	 * 
	 * @return Identity traits so far.
	 */
	private static JSONObject getJsonObjectToPost(){

		JSONObject poTraits = new JSONObject();
		SharedPreferences settings = PyzeManager.getPyzePreferences(PyzeManager.getContext());
		try{
			PyzeManager.sendCommonData(PyzeManager.getContext(), poTraits);
			// Each field is added only if its key exists, so fields never set are left out rather
			// than sent as "".
			if(settings.contains("appSpecificUserId")){
				String appSpecificUserId = settings.getString("appSpecificUserId", "");
				poTraits.put("appSpecificUserId", appSpecificUserId);
			}

			if(settings.contains("fbId")){
				String fbId = settings.getString("fbId", "");
				poTraits.put("fbId", fbId);
			}

			if(settings.contains("twitterId")){
				String twitterId = settings.getString("twitterId", "");
				poTraits.put("twitterId", twitterId);
			}

			if(settings.contains("email_d")){
				String email = settings.getString("email_d", "");
				poTraits.put("email_d", email);
			}

			if(settings.contains("user_name")){
				String name = settings.getString("user_name", "");
				poTraits.put("user_name", name);
			}

			if(settings.contains("phoneNumber")){
				String phoneNum = settings.getString("phoneNumber", "");
				poTraits.put("phoneNumber", phoneNum);
			}
		}catch(JSONException e){
			// On a JSONException the object built so far is still returned, so a post may carry
			// only the fields added before the error.
			e.printStackTrace();
		}
		return poTraits;
	}

	private static void postIdentityDataToserver(JSONObject poTraits) {
		PyzePost.save(PyzeManager.getContext(), "t", poTraits, new PyzePost.PyzePyzeServiceResponseListener() {
			@Override
			public void handleResponse(PyzeRestAPIResponse response) {

				if(response != null &&  !response.isFailed()){
					SharedPreferences settings = PyzeManager.getPyzePreferences(PyzeManager.getContext());
					// The timestamp is stored only after a response that did not fail.
					settings.edit().putLong("t-msSince1970", System.currentTimeMillis()).commit();
					// The status code is logged only when it is positive.
					if(response.getStatusCode() > 0){
						Log.d("Pyze Identity Saved. status code:" + response.getStatusCode());

					}
				}else{
					Log.e("Some problem occured. Please follow the setup instructions.");
				}

			}
		}, false);
	}

}
