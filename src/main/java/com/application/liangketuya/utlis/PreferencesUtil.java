/*
 * Deletes one key from the app's default SharedPreferences through the application context. apply
 * changes memory at once and writes to disk in the background.
 */
package com.application.liangketuya.utlis;

import android.preference.PreferenceManager;

import com.application.liangketuya.base.BaseApplication;

public class PreferencesUtil {

    /**
     * Removes key from the app's preferences.
     */
    public static void clearKey(String key) {
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.getContext()).edit().remove(key).apply();
    }
}
