/*
 * Writes error-level messages to Logcat, all under the one fixed tag "liangketuya".
 */
package com.application.liangketuya.utlis;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "liangketuya";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
