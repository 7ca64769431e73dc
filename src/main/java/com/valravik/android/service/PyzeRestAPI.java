/*
 * Builds the collector URL and the in-app message endpoint URLs, taking each base from a JVM
 * system property with a built-in default.
 */
package com.valravik.android.service;

public class PyzeRestAPI {

    private static final String PYZE_REST_API_URL = "https://collector.analytics.example";
    private static String PYZE_REST_API_URL_CLASSES = "/";

    private static final String PYZE_IN_APP_END_POINT = "https://growth.analytics.example/api/inapp/";

    private static final String IN_APP_MSG_COUNT = "count/";

    private static final String IN_APP_MSG_METADATA = "newUnFetched/";

    private static final String IN_APP_MSG_GET_MESSAGE = "getmessage/";

    public static String getPyzeRestAPIUrl() {
        // Setting the "pyze.api.url" property replaces the collector base for this URL and for the
        // classes URL.
        return System.getProperty("pyze.api.url", PYZE_REST_API_URL);
    }

    public static String getPyzeRestApiUrlClasses() {
        return getPyzeRestAPIUrl() + PYZE_REST_API_URL_CLASSES;
    }

    public static String getUnreadMessageCountApi() {
        // With "pyze.inapp.url" unset, this yields the default in-app base followed by "count/";
        // an override base must end in a slash, because the suffix is appended directly.
        return System.getProperty("pyze.inapp.url", PYZE_IN_APP_END_POINT) + IN_APP_MSG_COUNT;
    }

    public static String getUnreadMessageMetadataApi() {
        return System.getProperty("pyze.inapp.url", PYZE_IN_APP_END_POINT) + IN_APP_MSG_METADATA;
    }

    public static String getUnreadMessageApi() {
        return System.getProperty("pyze.inapp.url", PYZE_IN_APP_END_POINT) + IN_APP_MSG_GET_MESSAGE;
    }
}
