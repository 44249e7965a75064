/*
 * Sends error and debug messages to the Android log under one shared tag.
 */
package com.dalverex.Jp.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "game_sdk";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
