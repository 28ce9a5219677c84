package com.alveno.websdk.utils;

import android.util.Log;

/**
 * SDK log: debug lines only when the SDK runs with debug on, errors always.
 */
public class L {
    private static boolean isDebug;

    public static void setIsDebug(boolean debug) {
        isDebug = debug;
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
