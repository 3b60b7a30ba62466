package com.welvano.notifylight;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start, not a test (surefire's names leave it out): opens the launcher activity
 * MainLockActivity under Robolectric, the Android host here, and prints what it shows.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        MainLockActivity activity = Robolectric.setupActivity(MainLockActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getSupportActionBar().getTitle());
        for (android.app.Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
            System.out.println("[dialog] " + shadowOf((AlertDialog) dialog).getMessage());
        }
        RecyclerView list = activity.findViewById(R.id.recycle1);
        for (int row = 0; row < list.getChildCount(); row++) {
            TextView name = list.getChildAt(row).findViewById(R.id.appname);
            CheckBox chosen = list.getChildAt(row).findViewById(R.id.appcheck);
            System.out.println((chosen.isChecked() ? "[x] " : "[ ] ") + name.getText());
        }
    }
}
