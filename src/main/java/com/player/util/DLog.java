/*
 * Logs info and errors through android.util.Log under the caller's tag.
 */
package com.player.util;

import android.util.Log;

/**
 * The player library's log, written through android.util.Log.
 */
public class DLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, Throwable tr) {
        // String.valueOf turns a null message into the text "null".
        Log.e(tag, String.valueOf(tr.getMessage()), tr);
    }
}
