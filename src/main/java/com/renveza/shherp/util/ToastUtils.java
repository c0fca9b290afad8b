/*
 * Shows short or long toasts through the xUtils application context, so callers need no Activity.
 * The int overload takes a string resource id.
 */
package com.renveza.shherp.util;

import android.widget.Toast;

import org.xutils.x;

public class ToastUtils {
    public static void showShort(int  id)
    {
        Toast.makeText(x.app(), id, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String msg)
    {
        Toast.makeText(x.app(),msg,Toast.LENGTH_LONG).show();
    }

    public static void showShort(String msg)
    {
        Toast.makeText(x.app(),msg,Toast.LENGTH_SHORT).show();
    }
}
