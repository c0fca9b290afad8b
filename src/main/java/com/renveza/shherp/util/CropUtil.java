package com.renveza.shherp.util;

import android.app.Activity;
import android.net.Uri;

import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * Opens uCrop on an image; the result comes back to the activity under UCrop.REQUEST_CROP.
 */
public class CropUtil {
    public static void startCrop(Activity activity, Uri source) {
        File destination = new File(activity.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        UCrop.of(source, Uri.fromFile(destination)).start(activity);
    }
}
