/*
 * Main screen that lists the installed apps that have a launch intent, using AppListAdapter in a
 * RecyclerView. On create it asks for the draw-over-other-apps permission and for notification
 * listener access if either is missing. It then disables and re-enables the NotiListener component
 * and requests a rebind. The options menu opens a settings dialog that stores "selcolor" and
 * "selpos" in the "mypreferences" file, which NotiActivity reads when it draws the light. It also
 * opens a privacy page in a WebView dialog. The overlay prompt repeats through request code 100
 * and onActivityResult until the permission is granted.
 */
package com.welvano.notifylight;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.lock.AppListAdapter;
import app.lock.NotificationAccessListener;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainLockActivity extends AppCompatActivity {

    /**
     * The same file name is opened by NotiActivity and NotiListener, so the settings saved here
     * reach them.
     */
    public String prefsName="mypreferences";
    public SharedPreferences preferences;
    public RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;

    public RecyclerView.Adapter adapter;

    /**
     * Filled once in onCreate with the filtered app list and handed to the adapter.
     */
    public ArrayList<ApplicationInfo> installedApps;
    Set<String> hashAppSet = new HashSet<String>();
    /**
     * Stays null until onCreate assigns the application context's PackageManager.
     */
    public PackageManager packageManager = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainlockactivity);
        Toolbar myToolbar = findViewById(R.id.toolbar);

        myToolbar.setTitle("Installed Apps");

        // Use the toolbar as the action bar
        setSupportActionBar(myToolbar);
        // When overlay permission is missing, a non-cancelable dialog is shown before the app list
        // is built.
        if (!Settings.canDrawOverlays(this)) {
            //get Draw on other apps permission
           requestOverlayPermission();
        }

        // The secure setting holds the enabled listener components as one string. A null value, or
        // one without this package name, counts as not granted.
        String notiPermission=Settings.Secure.getString(this.getContentResolver(), "enabled_notification_listeners");
        if (notiPermission==null||!notiPermission.contains(this.getPackageName()) ){
            // The dialog cannot be dismissed without pressing GRANT, whose handling is passed to
            // NotificationAccessListener along with this activity.
            new AlertDialog.Builder(this)
                    .setMessage("Notification Permission is required.")
                    .setCancelable(false)
                    .setPositiveButton("GRANT", new NotificationAccessListener(this)).create().show();

          }

        packageManager = this.getApplicationContext().getPackageManager();

        // create a List which contains Application Information

           List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

           ArrayList<ApplicationInfo> appTempList=new ArrayList<ApplicationInfo>();
           // Keeps a package only if it has a launch intent, is not one fixed search package, and
           // its name does not contain "launcher" or "trebuchet". For example,
           // "com.android.launcher3" is dropped. An exception on one package is printed and only
           // that package is skipped.
           for (int row = 0; row < packages.size(); row++) {

               ApplicationInfo packageInfo = packages.get(row);
               try{
                   if(!packageInfo.packageName.equals("com.google.android.googlequicksearchbox")&&packageManager.getLaunchIntentForPackage(packageInfo.packageName) != null&&!packageInfo.packageName.contains("launcher3")&&!packageInfo.packageName.contains("launcher")&&!packageInfo.packageName.contains("trebuchet"))
                   appTempList.add(packageInfo);
               }catch (Exception e){
                   e.printStackTrace();
               }
           }

       // Replaces the field only after the whole list has been filtered.
       installedApps=appTempList;

        recyclerView = findViewById(R.id.recycle1);

        // use this setting to improve performance if you know that changes

        // in content do not change the layout size of the RecyclerView

        recyclerView.setHasFixedSize(true);

        // use a linear layout manager

        layoutManager = new LinearLayoutManager(MainLockActivity.this);

        recyclerView.setLayoutManager(layoutManager);

        // specify an adapter

        adapter = new AppListAdapter(installedApps, this);

        // The adapter receives the filtered list and this activity.
        recyclerView.setAdapter(adapter);

        // Searches the running services for NotiListener by class name; the result only controls
        // whether a log line is written.
        ActivityManager manager =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        boolean serviceRunning = false;
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager
                    .getRunningServices(Integer.MAX_VALUE)) {
                if (NotiListener.class.getName().equals(
                        service.service.getClassName())) {
                    serviceRunning = true;
                    break;
                }
            }
        }

        if (!serviceRunning) {
            Log.d("notilight", "service not running");
        }

// Runs on every create, whether or not the service was found. Setting the component to disabled
// and then enabled, with DONT_KILL_APP so the app process survives, makes the system treat the
// listener as changed. On API 24 and above a rebind is also requested.
if(true){   Log.d("notilight", "trying reconnect");
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(
                new ComponentName(MainLockActivity.this, NotiListener.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
        );

        pm.setComponentEnabledSetting(
                new ComponentName(MainLockActivity.this, NotiListener.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
        );
        Log.d("notilight", "Toggle done");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationListenerService.requestRebind(new ComponentName(getApplicationContext(), NotiListener.class));
            Log.d("notilight", "Rebind done");
        }
    }


}

    /**
     * Shows a non-cancelable dialog whose GRANT button opens the system overlay-permission screen
     * for this package (a "package:" URI with the package name). It uses request code 100, which
     * onActivityResult matches.
     */
    public final void requestOverlayPermission(){
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage("Window Permission is required.")
                .setCancelable(false)
                .setPositiveButton("GRANT", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                            if (MainLockActivity.this != null) {
                                if (!Settings.canDrawOverlays(MainLockActivity.this)) {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                            Uri.parse("package:" + MainLockActivity.this.getPackageName()));
                                   MainLockActivity.this.startActivityForResult(intent,100);
                                }
                            }

                    }
                }).create();
        dialog.show();

    }

    /**
     * Only request code 100 is handled. If the user comes back without granting, the dialog is
     * shown again, so the prompt loops until the permission is given.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        //check if received result code
        //  is equal our requested code for draw permission
        if (requestCode == 100) {
            if (!Settings.canDrawOverlays(this)) {
                //get Draw on other apps permission
                // again as it is denied by the user
                requestOverlayPermission();
            }
        }
    }
    /**
     * Rebuilt each time the settings item is chosen, so the spinner always holds the same five
     * names in the same order.
     */
    ArrayList<String> colorList=new ArrayList<String>();

    //Menu item

@Override

public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();    

        // inflate our menu into the menu object passed to this method

      menuInflater.inflate(R.menu.menuitems, menu);

        // Returning true makes the inflated menu visible.
        return true; 
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        if(item.getItemId()==R.id.btnsetting){

            LayoutInflater inflater=getLayoutInflater();
            View settingsView= inflater.inflate(R.layout.settings, null);

            final Spinner spinnercolor=settingsView.findViewById( R.id.toolbar_spinner );
            // The field is set here because the spinner listeners below write through it.
            preferences=this.getApplicationContext().getSharedPreferences(
                    prefsName, Context.MODE_PRIVATE);
            // The default "YELLOW" matches the default NotiActivity uses when no color has been
            // saved.
            String strselcolor=preferences.getString("selcolor", "YELLOW");
           colorList=new ArrayList<String>();
           colorList.add("YELLOW");
            colorList.add("RED");
            colorList.add("GREEN");
            colorList.add("BLUE");
            colorList.add("WHITE");

            // Both overrides cast the row to TextView, which the platform
            // simple_spinner_dropdown_item layout provides, and style the closed and open views
            // the same: 14sp black text.
            ArrayAdapter<String> colorAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,colorList) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View myView= super.getDropDownView(position, convertView, parent);
                    ((TextView) myView).setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                    ((TextView) myView).setTextColor(Color.BLACK);
                    return myView;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View myView= super.getView(position, convertView, parent);
                    ((TextView) myView).setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                    ((TextView) myView).setTextColor(Color.BLACK);
                    return myView;
                }
            };
            spinnercolor.setAdapter(colorAdapter);
            // Maps the saved name to its position in colorList; for example, a stored "BLUE" gives
            // 3.
            int intpos=colorList.indexOf(strselcolor);
            spinnercolor.setSelection(intpos);
            spinnercolor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // On selecting a spinner item
                    String selectedColor = parent.getItemAtPosition(position).toString();

                    // Each choice is saved immediately with an asynchronous apply(), so nothing
                    // waits for the dialog's OK button.
                    preferences.edit().putString("selcolor", selectedColor).apply();
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // The default "MEDIUM" matches NotiActivity's default size, 50 by 50.
            String strselpos=preferences.getString("selpos", "MEDIUM");
            Spinner spinnerpos=settingsView.findViewById( R.id.toolbar_spinner2 );
            ArrayList<String> sizeList=new ArrayList<String>();
            sizeList.add("SMALL");
            sizeList.add("MEDIUM");
            sizeList.add("BIG");

            ArrayAdapter<String> sizeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,sizeList) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View myView= super.getDropDownView(position, convertView, parent);
                    ((TextView) myView).setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                    ((TextView) myView).setTextColor(Color.BLACK);
                    return myView;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View myView= super.getView(position, convertView, parent);
                    ((TextView) myView).setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                    ((TextView) myView).setTextColor(Color.BLACK);
                    return myView;
                }
            };
            spinnerpos.setAdapter(sizeAdapter);
            // For example, a stored "BIG" gives index 2 in sizeList.
            intpos=sizeList.indexOf(strselpos);
            spinnerpos.setSelection(intpos);
            spinnerpos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // On selecting a spinner item
                    String selectedPos = parent.getItemAtPosition(position).toString();

                    preferences.edit().putString("selpos", selectedPos).apply();
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // The OK button has an empty handler; pressing it only closes the dialog, because both
            // spinners have already saved their values.
            new AlertDialog.Builder(this)
                    .setTitle("")
                    .setCancelable(false)

                    .setView(settingsView)

                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create().show();
        }

        if(item.getItemId()==R.id.btnprivacy){
            AlertDialog.Builder builder = new AlertDialog.Builder(MainLockActivity.this);

            WebView webView = new WebView(MainLockActivity.this);
            webView.loadUrl("https://app-privacy.example/privacy");
            // Returning true after loadUrl keeps followed links inside this WebView instead of
            // handing them to another app.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });

            builder.setView(webView);
            builder.setNegativeButton("OK", null);
            builder.show();
        }


        // Both handled items also fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

}
