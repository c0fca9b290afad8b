package com.renveza.shherp.util;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * One loading dialog per activity, shared with BaseActivity.showLoading/hideLoading. Works for any
 * Activity host. The entry is dropped on dismiss, so a finished activity is not kept.
 */
public class LoadingUtil {
    private static final Map<Activity, ProgressDialog> dialogs = new HashMap<>();

    public static ProgressDialog attach(Activity activity) {
        ProgressDialog dialog = dialogs.get(activity);
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(true);
            dialogs.put(activity, dialog);
        }
        return dialog;
    }

    public static void show(Activity activity) {
        show(activity, null);
    }

    /**
     * A null or empty message falls back to the default text.
     */
    public static void show(Activity activity, String msg) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ProgressDialog dialog = attach(activity);
        dialog.setMessage(msg == null || "".equals(msg) ? "数据加载中，请稍后..." : msg);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void dismiss(Activity activity) {
        ProgressDialog dialog = dialogs.remove(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
