/*
 * Passes debug and error messages, with an optional throwable, unchanged to android.util.Log under
 * the caller's tag.
 */
package com.ZenlaVan.Util;

import android.util.Log;

public class THLLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
