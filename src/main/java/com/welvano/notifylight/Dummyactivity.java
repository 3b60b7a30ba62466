/*
 * Shows a blank full-screen window that can appear over the lock screen, turn the screen on and
 * dismiss the keyguard, then closes itself 50 ms later. NotiActivity starts it after finishing
 * itself when it receives a "screenoff" message.
 */
package com.welvano.notifylight;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class Dummyactivity extends AppCompatActivity {

@Override
public void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
setContentView(R.layout.activity_dummy);

Log.d("Notilight","dummy created");

// Full screen, shown over the lock screen and turning the screen on
getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN|
        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|
        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
        WindowManager.LayoutParams.FLAG_FULLSCREEN|
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
// The Handler is created on the main thread in onCreate, so FinishRunnable's finish() runs there
// after the 50 ms delay.
Handler handler = new Handler();
       handler.postDelayed(new FinishRunnable(), 50);
}

@Override
public void onDestroy(){
    super.onDestroy();
    Log.v("Dummy", "Dummy destroyed");
}

    public class FinishRunnable implements Runnable{

@Override
public void run(){
        finish();
        }
        }
  }
