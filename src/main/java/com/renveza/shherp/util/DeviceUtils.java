package com.renveza.shherp.util;

import android.content.Context;
import android.os.Build;

/**
 * Describes the device a post is sent from.
 */
public class DeviceUtils {
    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }
}
