package app.lock;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * GRANT button of the notification-access prompt: opens the system's notification-listener
 * settings, where the user can let NotiListener in.
 */
public class NotificationAccessListener implements DialogInterface.OnClickListener {
    public Context context;

    public NotificationAccessListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
    }
}
