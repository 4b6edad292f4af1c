/*
 * Shows a short toast through the application context, so no activity is needed; it must be called
 * on the main thread.
 */
package com.application.liangketuya.utlis;

import android.widget.Toast;

import com.application.liangketuya.base.BaseApplication;

public class ToastUtils {

    public static void show(String msg) {
        Toast.makeText(BaseApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
