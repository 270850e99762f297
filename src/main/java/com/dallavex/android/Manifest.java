/*
 * Holds the app's push-message permission name as a string constant.
 */
package com.dallavex.android;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.dallavex.android.permission.JPUSH_MESSAGE";
    }
}
