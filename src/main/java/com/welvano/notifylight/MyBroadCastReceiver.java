package com.welvano.notifylight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen on/off receiver that NotiActivity registers. When the screen turns off it broadcasts
 * "localbroadcast" with the message "screenoff", which closes the light.
 */
public class MyBroadCastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            Intent message = new Intent("localbroadcast");
            message.putExtra("message", "screenoff");
            context.sendBroadcast(message);
        }
    }
}
