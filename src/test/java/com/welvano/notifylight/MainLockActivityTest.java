/*
 * Robolectric tests of the main screen. They cover the list of apps, the check boxes and the
 * stored choice, the overlay and notification-access prompts, the listener rebind, and the
 * settings and privacy dialogs. Before each test, four packages are installed in the shadow
 * package manager, three of them with a launcher activity, so the list's filtering can be checked.
 * start() sets up the activity and drains the main looper so rows and dialogs exist. Helpers find
 * rows by label, a showing dialog by message and a view by type.
 */
package com.welvano.notifylight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class MainLockActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private SharedPreferences preferences;

    @Before
    public void installApps() throws Exception {
        preferences = context.getSharedPreferences("mypreferences", Context.MODE_PRIVATE);
        // The third argument decides whether the package gets a launcher activity.
        install("com.example.mail", "Mail", true);
        install("com.example.maps", "Maps", true);
        install("com.android.launcher3", "Launcher", true);
        // Sync gets no launcher activity.
        install("com.example.sync", "Sync", false);
    }

    private void install(String packageName, String label, boolean launchable) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
        // A MAIN plus LAUNCHER intent filter on a made-up activity makes the package answer
        // launcher queries.
        if (launchable) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    private MainLockActivity start() {
        // setupActivity runs create, start, resume and visible; the idle that follows runs work
        // those steps posted, such as showing dialogs.
        MainLockActivity activity = Robolectric.setupActivity(MainLockActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The check box of each row shown, by the app's label. */
    private Map<String, CheckBox> rows(MainLockActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycle1);
        // Keyed by label and sorted. Only rows laid out as children are included, so an app
        // scrolled out of view would be missing.
        Map<String, CheckBox> rows = new TreeMap<>();
        for (int row = 0; row < list.getChildCount(); row++) {
            View view = list.getChildAt(row);
            rows.put(((TextView) view.findViewById(R.id.appname)).getText().toString(),
                    (CheckBox) view.findViewById(R.id.appcheck));
        }
        return rows;
    }

    /**
     * Position of the package in the activity's list, or -1 if it is absent.
     */
    private int indexOf(MainLockActivity activity, String packageName) {
        for (int i = 0; i < activity.installedApps.size(); i++) {
            if (activity.installedApps.get(i).packageName.equals(packageName)) return i;
        }
        return -1;
    }

    private AlertDialog dialog(String message) {
        AlertDialog found = null;
        for (Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
            // If several showing dialogs share the message, the last one wins. Null means none is
            // showing, which tests use to assert a prompt is absent.
            if (dialog.isShowing() && message.equals(shadowOf((AlertDialog) dialog).getMessage())) {
                found = (AlertDialog) dialog;
            }
        }
        return found;
    }

    private void clickGrant(AlertDialog dialog) {
        // Clicking the positive button and then idling lets the started intent be recorded before
        // the caller checks it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that checks the view itself before its children in order, and returns the
     * first match or null.
     */
    private <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void startListsLaunchableAppsUnderTheToolbar() {
        MainLockActivity activity = start();
        assertEquals("Installed Apps", activity.getSupportActionBar().getTitle());
        // The expected set leaves out Launcher, though it has a launcher activity, and Sync, which
        // has none. The app under test appears under its own label.
        assertEquals(new HashSet<>(Arrays.asList("Mail", "Maps", "Notification Light")),
                rows(activity).keySet());
    }

    @Test
    public void checkBoxesChooseAppsAndShowTheStoredChoice() {
        MainLockActivity activity = start();
        // Each click stores the whole chosen set, in click order.
        rows(activity).get("Mail").performClick();
        rows(activity).get("Maps").performClick();
        assertEquals("com.example.mail,com.example.maps", preferences.getString("apptolock", ""));
        rows(activity).get("Mail").performClick();
        // Unchecking Mail removes it and leaves no stray comma.
        assertEquals("com.example.maps", preferences.getString("apptolock", ""));

        // A fresh activity shows the choice read from storage.
        MainLockActivity restarted = start();
        Map<String, CheckBox> again = rows(restarted);
        assertFalse(again.get("Mail").isChecked());
        assertTrue(again.get("Maps").isChecked());
        assertFalse(again.get("Notification Light").isChecked());

        // A row recycled from Maps to Mail leaves the choice of Maps alone.
        RecyclerView list = restarted.findViewById(R.id.recycle1);
        // The same holder is bound to Maps, then to Mail. If Maps' listener stayed attached,
        // setting Mail's unchecked state would remove Maps from the stored choice.
        RecyclerView.ViewHolder row = restarted.adapter.createViewHolder(list, 0);
        restarted.adapter.bindViewHolder(row, indexOf(restarted, "com.example.maps"));
        restarted.adapter.bindViewHolder(row, indexOf(restarted, "com.example.mail"));
        assertEquals("com.example.maps", preferences.getString("apptolock", ""));
    }

    @Test
    public void overlayPromptAsksUntilGranted() {
        MainLockActivity activity = start();
        clickGrant(dialog("Window Permission is required."));
        // The request targets this app's package, with request code 100.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals("package:com.welvano.notifylight", request.intent.getDataString());
        assertEquals(100, request.requestCode);

        ShadowAlertDialog.reset();
        // A result for code 100 while the permission is still missing shows the prompt again.
        activity.onActivityResult(100, 0, null);
        assertEquals("Window Permission is required.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        ShadowAlertDialog.reset();
        // Once overlays are allowed, the same result shows no dialog.
        ShadowSettings.setCanDrawOverlays(true);
        activity.onActivityResult(100, 0, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void notificationPromptOpensListenerSettingsUnlessAccessIsGiven() {
        MainLockActivity activity = start();
        clickGrant(dialog("Notification Permission is required."));
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());

        ShadowAlertDialog.reset();
        // Listing NotiListener in this secure setting counts as access given, so the next start
        // shows no notification prompt.
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                "com.welvano.notifylight/com.welvano.notifylight.NotiListener");
        start();
        assertNull(dialog("Notification Permission is required."));
    }

    @Test
    public void startRebindsTheListener() {
        start();
        // Start leaves the listener component enabled and asks for exactly one rebind.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                context.getPackageManager().getComponentEnabledSetting(
                        new ComponentName(context, NotiListener.class)));
        assertEquals(1, ShadowNotificationListenerService.getRebindRequestCount());
    }

    @Test
    public void settingsDialogShowsAndStoresColourAndSize() {
        MainLockActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.btnsetting);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // toolbar_spinner holds the colour and toolbar_spinner2 the size. With nothing stored,
        // they show YELLOW and MEDIUM.
        Spinner colour = dialog.findViewById(R.id.toolbar_spinner);
        Spinner size = dialog.findViewById(R.id.toolbar_spinner2);
        assertEquals("YELLOW", colour.getSelectedItem());
        assertEquals("MEDIUM", size.getSelectedItem());

        // The assertions below show that index 1 is RED and index 2 is BIG. The idle delivers the
        // selection callbacks that store them.
        colour.setSelection(1);
        size.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("RED", preferences.getString("selcolor", null));
        assertEquals("BIG", preferences.getString("selpos", null));

        // Reopening the dialog shows the stored values, not the defaults.
        shadowOf(activity).clickMenuItem(R.id.btnsetting);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("RED", ((Spinner) dialog.findViewById(R.id.toolbar_spinner)).getSelectedItem());
        assertEquals("BIG", ((Spinner) dialog.findViewById(R.id.toolbar_spinner2)).getSelectedItem());
    }

    @Test
    public void privacyDialogLoadsThePrivacyPage() {
        MainLockActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.btnprivacy);
        // The privacy page is loaded in a WebView nested somewhere in the dialog's decor view, so
        // it is found by type.
        WebView page = find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(),
                WebView.class);
        assertEquals("https://app-privacy.example/privacy", shadowOf(page).getLastLoadedUrl());
    }
}
