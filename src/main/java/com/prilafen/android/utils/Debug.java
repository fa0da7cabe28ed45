/*
 * Sends messages at debug, error and info level under the tag Prilafen, which the tests also use
 * to find log lines.
 */
package com.prilafen.android.utils;

import android.util.Log;

/**
 * Log calls under the app's one tag.
 */
public class Debug {
    private static final String TAG = "Prilafen";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
