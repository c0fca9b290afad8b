/*
 * Closes a dialog only if it is non-null and currently showing.
 */
package com.renveza.shherp.activity;

import android.app.Dialog;

public class DialogUtils {
    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }
}
