package com.brirarix.api.appdig;

public interface DiggConstant {

	String IS_AUTO_CLOSE_KEY = "isAutoClose";

	String DIGG_APP_PKGNAME  = "com.acerapps.solitaire";
 
	 /**
	  * 5 * 24 * 60 * 60 * 1000 = 432,000,000 ms, which still fits in an int.
	  */
	 long DIGG_PERIOD_TIME = 5 * 24 * 60 * 60 * 1000; // 5 days

	 /**
	  * 8 * 1000 = 8000 ms.
	  */
	 int AUTO_CLOSE_TIME = 8 * 1000;
	
}
