/*
 * Opens the dialer with the number filled in. ACTION_DIAL does not place the call itself.
 */
package com.renveza.shherp.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PhoneUtils {
    public static void dial(Context context,String phone){
        Uri uri = Uri.parse("tel:" + phone);
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        context.startActivity(intent);
    }
}
