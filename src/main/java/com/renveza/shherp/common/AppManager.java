package com.renveza.shherp.common;

import android.app.Activity;

import java.util.Stack;

/**
 * Stack of the app's open activities.
 */
public class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    private final Stack<Activity> activities = new Stack<>();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.push(activity);
    }
}
