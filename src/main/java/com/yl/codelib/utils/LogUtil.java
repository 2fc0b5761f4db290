/*
 * Writes verbose log lines under one shared tag, "codelib".
 */
package com.yl.codelib.utils;

import android.util.Log;

public class LogUtil {
    public static final String TAG = "codelib";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }
}
