package com.renveza.shherp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service class handed to the GeTui SDK at start-up; the messages arrive in GeTuiIntentService.
 */
public class GeTuiPushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
