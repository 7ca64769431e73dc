/*
 * Records time spent per screen by appending the screen name and its seconds, rounded to one
 * decimal, to a single "sceneFlow" preferences string.
 */
package com.valravik.android;

import com.valravik.android.constants.Constants;

// Collect all session scene data:
public class PyzeSceneFlow {


	public static void secondsOnScene(String screenName, double vOnPageDelta) {
		String seconds = PyzeMetrics.concatDigits(vOnPageDelta, 1);
		StringBuilder sceneObj = new StringBuilder();
		// Each call rereads and rewrites the whole string, so entries accumulate in call order;
		// 3.46 seconds adds "3.5".
		sceneObj.append(PyzeManager.getPyzePreferences(PyzeManager.getContext()).getString("sceneFlow", "")).append(Constants.screenSeparator).append(screenName).append(Constants.screenAndSecondsSeparator).append(seconds);
		PyzeManager.getPyzePreferences(PyzeManager.getContext()).edit().putString("sceneFlow", sceneObj.toString()).commit();
	}
}
