/*
 * Keeps a process-wide list of open activities in one static instance. BaseApplication's lifecycle
 * callbacks add and remove entries, and finishAllActivity finishes every one still listed.
 */
package com.application.liangketuya.utlis;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The stack of the app's open activities.
 */
public class ActivityManager {
    private static final ActivityManager instance = new ActivityManager();
    private final Stack<Activity> activityStack = new Stack<>();

    public static ActivityManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public void finishAllActivity() {
        // Iterating a copy means a removal during the loop cannot throw
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activityStack)) {
            activity.finish();
        }
        // Cleared at once, so destroy callbacks that arrive later find nothing to remove.
        activityStack.clear();
    }
}
