/*
 * Compile-time values the SDK shares: the separators that build the screen, scene and event flow
 * strings, time limits in seconds, and the enums whose ordinals are sent.
 */
package com.valravik.android.constants;

/**
 * Values shared across the SDK.
 */
public class Constants {

    public static final String COPYRIGHT_MSG = "Pyze Android Agent Library. All rights reserved.";

    /**
     * Gates extra debug lines; Log still decides whether anything is printed.
     */
    public static final boolean LOGS_ENABLED = true;

    /**
     * Marks the start of each entry in the screen, scene and event flows, e.g. "$$Main~~12.5".
     */
    public static final String screenSeparator = "$$";

    /**
     * Stands between an entry's name and its seconds.
     */
    public static final String screenAndSecondsSeparator = "~~";

    /**
     * 2 × 60 × 60 = 7200 seconds, held as a double so it compares directly with fractional elapsed
     * seconds.
     */
    public static final double TWO_HOURS_IN_SECONDS = 2 * 60 * 60;

    /**
     * 5 × 60 = 300 seconds, also a double.
     */
    public static final double FIVE_MIN_IN_SECONDS = 5 * 60;

    /**
     * Selects which in-app messages a request covers: all of them, only unread ones or only read
     * ones.
     */
    public enum PyzeInAppMessageType {
        PyzeInAppTypeAll,
        PyzeInAppTypeUnread,
        PyzeInAppTypeRead
    }

    /**
     * Sent by ordinal, so the order is part of the protocol.
     */
    public enum DeeplinkStatus {
        PyzeDeepLinkCallSuccessfull,
        PyzeDeepLinkCallFailed,
        PyzeDeepLinkNotProvided
    }

    /**
     * Sent by ordinal, so the order is part of the protocol.
     */
    public enum PyzeMessageType {
        PyzeMessageTypeText,
        PyzeMessageTypeImage,
        PyzeMessageTypeAudio,
        PyzeMessageTypeVideo
    }
}
