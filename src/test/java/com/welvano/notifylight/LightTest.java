/*
 * Robolectric tests of the light's path. They check whether a posted notification makes
 * NotiListener start NotiActivity, how NotiActivity sizes, tints, dims and blinks its light, and
 * that a screen-off broadcast closes it and starts Dummyactivity. They also check Dummyactivity's
 * window flags and delayed finish, and the quick-settings tile's state. Each test writes
 * "mypreferences" itself before the code under test reads it, and idle moves the main looper's
 * clock by hand, running the work and animation frames that fall due.
 */
package com.welvano.notifylight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.service.quicksettings.Tile;
import android.view.View;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LightTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private SharedPreferences preferences;

    @Before
    public void openPreferences() {
        preferences = context.getSharedPreferences("mypreferences", Context.MODE_PRIVATE);
    }

    /**
     * Sets whether the screen counts as on, creates a fresh listener service and posts one
     * notification from packageName. It returns the activity that service started, or null if it
     * started none.
     */
    private Intent post(boolean screenOn, String packageName) {
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsInteractive(screenOn);
        NotiListener listener = Robolectric.buildService(NotiListener.class).create().get();
        listener.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null,
                0, 0, new Notification(), Process.myUserHandle(), null, 0));
        return shadowOf(listener).getNextStartedActivity();
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void notificationFromChosenAppWhileScreenIsOffStartsTheLight() {
        // With nothing stored under "apptolock", no app is chosen and nothing starts.
        assertNull(post(false, "com.example.chat"));
        // commit rather than apply, so the value is written before the next post reads it.
        preferences.edit().putString("apptolock", "com.example.mail,com.Example.Chat").commit();
        // The stored entry "com.Example.Chat" differs in case from the posted name, and the test
        // still expects the light to start.
        Intent light = post(false, "com.example.CHAT");
        assertEquals(NotiActivity.class.getName(), light.getComponent().getClassName());
        // The start comes from a service, so the intent must carry NEW_TASK.
        assertTrue((light.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Screen on: no light, even for a chosen app.
        assertNull(post(true, "com.example.chat"));
        // Screen off, but this app is not in the stored list.
        assertNull(post(false, "com.example.maps"));
    }

    @Test
    public void lightIsSizedTintedDimmedAndBlinks() {
        preferences.edit().putString("selpos", "SMALL").putString("selcolor", "RED").commit();
        ActivityController<NotiActivity> controller = Robolectric.buildActivity(NotiActivity.class).create();
        NotiActivity activity = controller.get();
        // The test expects width 30 for SMALL, and 80 for BIG further down.
        assertEquals(30, activity.lightView.getLayoutParams().width);
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP),
                activity.lightView.getDrawable().getColorFilter());
        assertEquals(0.05f, activity.getWindow().getAttributes().screenBrightness, 0);
        assertNull(activity.getSupportActionBar());
        // Before start, the view sits at x 70.
        assertEquals(70, activity.lightView.getX(), 0);

        // Robolectric plays a started animation through as the clock moves on.
        controller.start().resume().visible();
        assertEquals(View.GONE, activity.lightView.getVisibility());
        assertEquals(120, activity.lightView.getX(), 0);
        assertEquals(1, shadowOf(activity.lightView).getAnimations().size());
        idle(300);
        assertEquals(2, shadowOf(activity.lightView).getAnimations().size());
        assertEquals(70, activity.lightView.getX(), 0);

        // A new activity reads the changed size when it is created.
        preferences.edit().putString("selpos", "BIG").commit();
        assertEquals(80, Robolectric.setupActivity(NotiActivity.class).lightView.getLayoutParams().width);
    }

    @Test
    public void screenOffClosesTheLightAndStartsDummyactivity() {
        NotiActivity activity = Robolectric.setupActivity(NotiActivity.class);
        // A "localbroadcast" with any other message leaves the light open; idle(0) delivers the
        // queued broadcast.
        context.sendBroadcast(new Intent("localbroadcast").putExtra("message", "other"));
        idle(0);
        assertFalse(activity.isFinishing());

        // MyBroadCastReceiver turns this into "localbroadcast" with "screenoff", which finishes
        // the activity and starts Dummyactivity.
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        assertTrue(activity.isFinishing());
        assertEquals(Dummyactivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dummyactivityTurnsTheScreenOnAndFinishesAfter50ms() {
        Dummyactivity activity = Robolectric.buildActivity(Dummyactivity.class).create().get();
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        assertFalse(activity.isFinishing());
        // Advancing exactly 50 ms is enough for the delayed finish to run.
        idle(50);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tileIsActiveWhenListeningAndWhenTapped() {
        MyTile tile = Robolectric.buildService(MyTile.class).create().get();
        tile.onStartListening();
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        // Forced inactive first, so the test can see that the click itself sets it active again.
        tile.getQsTile().setState(Tile.STATE_INACTIVE);
        tile.onClick();
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
    }
}
