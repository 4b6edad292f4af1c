/*
 * Sets up process-wide state when the app starts. It saves the application context and opens a
 * greenDAO session on the "liangketuya.db" file, and serves both through static getters that other
 * code (ApiMethods, AppUtils, ToastUtils, PreferencesUtil) reads. It also registers lifecycle
 * callbacks that push each created activity onto ActivityManager's stack and pop it when the
 * activity is destroyed. Both getters return null until onCreate has run.
 */
package com.application.liangketuya.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.application.liangketuya.greendao.DaoMaster;
import com.application.liangketuya.greendao.DaoSession;
import com.application.liangketuya.utlis.ActivityManager;

/**
 * Opens the app's database and keeps every living activity on ActivityManager's stack.
 */
public class BaseApplication extends Application {
    private static Context context;
    private static DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // getWritableDb opens the file, creating it if needed. One session is built here and
        // shared for the life of the process.
        daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "liangketuya.db").getWritableDb()).newSession();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityManager.getAppManager().addActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Removing on destroy keeps the stack from holding dead activities, so
                // finishAllActivity only reaches ones still alive.
                ActivityManager.getAppManager().removeActivity(activity);
            }
        });
    }

    public static Context getContext() {
        return context;
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }
}
