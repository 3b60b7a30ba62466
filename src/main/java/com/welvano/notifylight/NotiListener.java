/*
 * Notification listener that opens NotiActivity when a notification arrives from a selected app
 * while the screen is off. Posts that arrive while the device is interactive are ignored. The
 * selected apps are read fresh on each post from the comma-separated "apptolock" preference in
 * "mypreferences".
 */
package com.welvano.notifylight;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import java.util.ArrayList;

public class NotiListener extends NotificationListenerService {

    public static ArrayList<StatusBarNotification> notifications;
    public String prefsName="mypreferences";
    public String strshared="";
    public SharedPreferences preferences;
    public String[] lockedPackages;
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        if (notifications != null) {
            notifications = null ;
        }
        notifications = new ArrayList<>();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // only react while the screen is off
        boolean isScreenOn = true;
        // If PowerManager is unavailable, the screen is treated as on and nothing is launched.
        if (powerManager != null) {
            isScreenOn = powerManager.isInteractive();
        }
        if(isScreenOn)
        {
            return;
        }
        preferences=this.getApplicationContext().getSharedPreferences(
                prefsName, Context.MODE_PRIVATE);
        strshared=preferences.getString("apptolock", "");
        Log.d("notilight","strshared="+strshared);
        // For example, "com.a,com.b" splits into two entries, each compared with the posting
        // package ignoring case. The first match starts NotiActivity in a new task, which a
        // service needs in order to start an activity, and stops the loop.
        lockedPackages =strshared.split(",");
        for (int i=0;i<lockedPackages.length;i++)
            if(lockedPackages[i].equalsIgnoreCase(sbn.getPackageName()))
        {
            Intent intent3 = new Intent(this, NotiActivity.class);
            intent3.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent3);
            break;
        }
    }


    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }
}
