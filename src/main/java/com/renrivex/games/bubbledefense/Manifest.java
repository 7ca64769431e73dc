package com.renrivex.games.bubbledefense;

public final class Manifest {

    /**
     * The permission name is the app package followed by the permission suffix.
     */
    public static final class permission {
        /**
         * Permission for cloud to device messaging.
         */
        public static final String C2D_MESSAGE = "com.renrivex.games.bubbledefense.permission.C2D_MESSAGE";
    }
}
