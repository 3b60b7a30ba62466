/*
 * Full-screen, very dim window that can appear over the lock screen and draws one blinking light.
 * The light's size and color come from "selpos" and "selcolor" in "mypreferences". Each time the
 * blink animation ends, the view is hidden, a BlinkRunnable restarts the animation 300 ms later,
 * and the light moves sideways by 50 in alternating directions, tracked by position. Two receivers
 * are registered in onCreate and removed in onDestroy. When messageReceiver gets a "screenoff"
 * message, the activity finishes and starts Dummyactivity.
 */
package com.welvano.notifylight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.appcompat.app.AppCompatActivity;

public class NotiActivity extends AppCompatActivity implements Animation.AnimationListener{
    public ImageView lightView;
    /**
     * Alternates between "pos1" and "pos2" so the light moves one way, then back.
     */
    public String position="pos1";
    public Animation blinkAnimation;
    public SharedPreferences preferences;
  public String prefsName="mypreferences";
  public BroadcastReceiver screenReceiver;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        preferences=this.getApplicationContext().getSharedPreferences(
                prefsName, Context.MODE_PRIVATE);
        screenReceiver = new MyBroadCastReceiver();
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, screenFilter);
        // Listens on the "localbroadcast" action; the receiver only acts on a "message" extra.
        this.registerReceiver(messageReceiver, new IntentFilter("localbroadcast"));
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        setContentView(R.layout.popup);
        lightView = findViewById(R.id.light);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Window brightness runs from 0 to 1, so 0.05f dims this window to 5% while it is shown.
        params.screenBrightness = 0.05f;
        getWindow().setAttributes(params);
        String strselpos=preferences.getString("selpos", "MEDIUM");
        // Sizes are in pixels: SMALL 30, MEDIUM 50, BIG 80. Any other stored value leaves the size
        // set in the layout.
        if(strselpos.equalsIgnoreCase("small")){
            lightView.setLayoutParams(new ConstraintLayout.LayoutParams(30,30));
        }
        else  if(strselpos.equalsIgnoreCase("medium")){
            lightView.setLayoutParams(new ConstraintLayout.LayoutParams(50,50));
        }
        else  if(strselpos.equalsIgnoreCase("big")){
            lightView.setLayoutParams(new ConstraintLayout.LayoutParams(80,80));
        }

        // Starting point for the light; the animation-end handler moves X between 70 and 120 from
        // here.
        lightView.setX(70);
        lightView.setY(70);
        String strselcolor=preferences.getString("selcolor", "YELLOW");
        // Names are compared ignoring case, and an unknown name leaves the drawable's own color.
        // SRC_ATOP tints only the drawable's non-transparent pixels.
        if(strselcolor.equalsIgnoreCase("green")){
            lightView.getDrawable().setColorFilter( Color.GREEN, PorterDuff.Mode.SRC_ATOP );}
        else if(strselcolor.equalsIgnoreCase("red")){
            lightView.getDrawable().setColorFilter( Color.RED, PorterDuff.Mode.SRC_ATOP );}
        else if(strselcolor.equalsIgnoreCase("yellow")){
            lightView.getDrawable().setColorFilter( Color.YELLOW, PorterDuff.Mode.SRC_ATOP );}
        else if(strselcolor.equalsIgnoreCase("blue")){
            lightView.getDrawable().setColorFilter( Color.BLUE, PorterDuff.Mode.SRC_ATOP );}
        else if(strselcolor.equalsIgnoreCase("white")){
            lightView.getDrawable().setColorFilter( Color.WHITE, PorterDuff.Mode.SRC_ATOP );}

        blinkAnimation = AnimationUtils.loadAnimation(this
                        .getApplicationContext(), R.anim.blink);
        // Overrides the duration in the animation resource. With the 300 ms restart delay, each
        // blink cycle takes about 600 ms.
        blinkAnimation.setDuration(300);
        blinkAnimation.setAnimationListener(this);

        lightView.setAnimation(blinkAnimation);


        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
            Handler handler = new Handler();

            lightView.setVisibility(View.GONE);

            // The delay and the position flip run on every animation end. Starting at X=70 at
            // "pos1", the first end moves it to 120 and sets "pos2"; the next moves it back to 70
            // and sets "pos1".
            handler.postDelayed(new BlinkRunnable(animation), 300);

            // move the light back and forth between two positions
            if (position.equalsIgnoreCase("pos1")) {
                lightView.setX(lightView.getX() + 50);
                position = "pos2";
            } else {
                lightView.setX(lightView.getX() - 50);
                position = "pos1";
            }

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Keeps the finished animation so the same Animation object is restarted on the light view.
     */
    public class BlinkRunnable implements Runnable {
        public final Animation animation;


        public BlinkRunnable(Animation animation) {
            this.animation = animation;
        }
        @Override
        public void run() {
            lightView.startAnimation(animation);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers were registered in onCreate, so both are removed here.
        if ( screenReceiver!= null) {
            unregisterReceiver( screenReceiver);
        }
        if ( messageReceiver!= null) {
            unregisterReceiver( messageReceiver);
        }
    }
    public BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();

            if (extras != null) {
                String message= extras.getString("message");
                Log.d("notilight","message="+message);
                // Finishes this activity, then starts Dummyactivity in a new task, because the
                // receiver's context may not be an activity.
                if(message.equalsIgnoreCase("screenoff")) {
                    Log.d("notilight","finishing activity");
                    finish();
                    Intent intent2 =
                            new Intent(context, Dummyactivity.class);
                    intent2.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(intent2);
                }
            }

        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive sticky flags can be cleared when the window loses focus, so they are applied
        // again on each focus change.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
