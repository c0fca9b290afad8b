/*
 * Asks the user to confirm leaving an edit screen. Confirming finishes the activity that was
 * passed in, and cancelling just closes the dialog.
 */
package com.renveza.shherp.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 退出编辑
 */

public class ExitConfirmDialog {

    /**
     * The activity is used both as the dialog's context and as the screen to close, so the dialog
     * must be shown from that activity.
     */
    public static void confirmExit(Activity activity) {

        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("确定要退出编辑吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1)
                    {
                        activity.finish();
                    }
                })

                .setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    // The empty handler adds no extra action; an AlertDialog button still
                    // dismisses the dialog by default.
                    @Override
                    public void onClick(DialogInterface arg0, int arg1)
                    {
                    }
                }).show();
    }
}
