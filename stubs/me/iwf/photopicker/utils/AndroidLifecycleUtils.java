// Stand-in for PhotoPicker 0.9's AndroidLifecycleUtils (me.iwf.photopicker.utils).
package me.iwf.photopicker.utils;

import android.app.Activity;
import android.content.Context;

public class AndroidLifecycleUtils {

    public static boolean canLoadImage(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return context != null;
    }
}
