/*
 * A process-wide singleton holding a stack of activities. The first addActivity registers
 * lifecycle callbacks on that activity's Application. From then on each destroyed activity is
 * removed, so an entry lives from its push until its onDestroy.
 */
package com.renveza.shherp.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Stack;

/**
 * Stack of the app's open activities.
 */
public class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    private final Stack<Activity> activities = new Stack<>();
    private boolean callbacksRegistered;

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        // The flag makes registration happen once; without it each push would add another set of
        // callbacks.
        if (!callbacksRegistered) {
            callbacksRegistered = true;
            activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override public void onActivityCreated(Activity a, Bundle b) {}
                @Override public void onActivityStarted(Activity a) {}
                @Override public void onActivityResumed(Activity a) {}
                @Override public void onActivityPaused(Activity a) {}
                @Override public void onActivityStopped(Activity a) {}
                @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
                @Override public void onActivityDestroyed(Activity a) {
                    // Removes the first matching entry; an activity that was never pushed is a
                    // no-op, and one pushed twice leaves a second entry.
                    activities.remove(a);
                }
            });
        }
        activities.push(activity);
    }
}
