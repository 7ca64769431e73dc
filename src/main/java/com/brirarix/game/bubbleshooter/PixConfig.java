package com.brirarix.game.bubbleshooter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static app settings: terms acceptance, ad and analytics ids, and id strings for analytics.
 */
public class PixConfig {
	private static final boolean TERMS_ACCEPTED = true;
	private static final boolean TERMS_NOTACCEPTED = false;
	/**
	 * Whether the terms have to be checked at all
	 */
	private static final boolean SHOWTERMS = true;
	
	/**
	 * Preference to check, whether Terms have been accepted
	 */
	private static final String KEY_ACCEPTED_TERMS = "terms_accepted";

	
	private static final boolean nr = true;
	/**
	 * Critter Pix value
	 */
	private static final boolean critter = false;
	/**
	 * Use all Ads
	 */
	private static final boolean showAds = true;
	
	public static boolean isCritter() {
		return critter;
	}
	
	public static boolean isShowads() {
		return showAds;
	}
	public static boolean isNR() {
		return nr;
	}
	
	private static final String Market = "GooglePlay";

	private static final String OEM = "Market";
	
	/**
	 * Admob Id
	 */
	private static final String MY_ADMOB_ID = "YOUR_ADMOB_BANNER_ID";
	private static final String MY_FULLSCREEN_ID = "YOUR_ADMOB_INTERSTITIAL_ID";
	
	
	
	/**
	 * Google Analytics ID
	 */
	private static final String MY_ANALYTICS_ID = "YOUR_ANALYTICS_ID";		//Bubble shooter
	private static final String MY_AMAZON_ID = "YOUR_AMAZON_APP_KEY";	
	
	public static final boolean showFullAds = true;					//Activate full Adds?
	public static final int fullAdAfterPlays = 10;					//How many plays count down for next ad
	/**
	 * Return true if terms have to be shown, i.e. they have not been accepted yet
	 * @param activity
	 * @return
	 */
	public static boolean showTerms(Activity activity) {
		// When SHOWTERMS is false, this returns false without reading preferences.
		boolean returnValue = SHOWTERMS;
		if (SHOWTERMS) {
			// getPreferences is scoped to this activity, so acceptance must be saved to the same
			// activity's preferences or the terms keep showing.
			SharedPreferences settings = activity.getPreferences(Context.MODE_PRIVATE);
			// A missing key counts as not accepted, so on a first run the terms are shown.
			returnValue = !settings.getBoolean(KEY_ACCEPTED_TERMS, false);
		}
		return returnValue;
	}
	
	/**
	 * commit() writes synchronously, so showTerms sees the acceptance right after this returns.
	 */
	public static void setTermsAccepted(SharedPreferences settings) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(KEY_ACCEPTED_TERMS, TERMS_ACCEPTED);
		editor.commit();
	}
	/**
	 * 
	 * @return A short id for the Game which identifies it as being for Analytics / Analysis
	 */
	public static String getAppID() {
		String packageName = PixConfig.class.getPackage().getName();
		// This gives "/" + package + "_Market", e.g. "/com.brirarix.game.bubbleshooter_Market".
		return "/" + packageName + "_" + OEM;
	}
	
	public static String getAdId() 
	{
		return MY_ADMOB_ID;
	}
	
	public static String getAnalyticsId() 
	{
		return MY_ANALYTICS_ID;
	}
	
	public static String market() {
		return Market;
	}
	
	public static String getAmazonAdId() {
		return MY_AMAZON_ID;
	}
	
	public static String getFullScreenAdId() {
		return MY_FULLSCREEN_ID;
	}
	
	
	/**
	 * Return the app and screen id
	 * @param screenName - name of the Activity
	 * @return
	 */
	public static String getScreenID(String screenName) {
		// For example, "Main" gives "Main_Market".
		return screenName + "_" + OEM;
	}
	
	
}
