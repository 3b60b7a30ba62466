/*
 * Shows each app in installedApps as a row with its icon, label and check box, and keeps the
 * chosen apps only in shared preferences, never in a field. chosenPackages parses the stored
 * comma-joined string afresh on each call. Binding sets the check box from that parsed set, and
 * each click reads it again, edits it and writes the whole string back. Every toggle therefore
 * builds on the latest stored value, whichever row wrote it.
 */
package app.lock;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvano.notifylight.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The list of launchable apps. Each row's check box chooses the app for the light: the chosen
 * package names are stored joined with commas under "apptolock" in "mypreferences", the value
 * NotiListener splits on ",".
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {
    /**
     * Row order: onBindViewHolder and getItemCount index straight into this list, so position N is
     * always installedApps.get(N).
     */
    public ArrayList<ApplicationInfo> installedApps;
    public PackageManager packageManager;
    public SharedPreferences preferences;

    public AppListAdapter(ArrayList<ApplicationInfo> installedApps, Context context) {
        this.installedApps = installedApps;
        packageManager = context.getPackageManager();
        // Opened once; every read and write below goes through this one instance of the private
        // "mypreferences" file.
        preferences = context.getApplicationContext().getSharedPreferences(
                "mypreferences", Context.MODE_PRIVATE);
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView appIcon;
        public TextView appName;
        public CheckBox appCheck;

        public AppViewHolder(View row) {
            super(row);
            appIcon = row.findViewById(R.id.appicon);
            appName = row.findViewById(R.id.appname);
            appCheck = row.findViewById(R.id.appcheck);
        }
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.applist_row, parent, false));
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        // Final so the click listener made below captures the app of this bind, not of a later
        // one.
        final ApplicationInfo app = installedApps.get(position);
        holder.appIcon.setImageDrawable(app.loadIcon(packageManager));
        holder.appName.setText(app.loadLabel(packageManager));
        // A recycled row still has the listener of the app it showed before: drop it before the
        // stored state is shown, so that showing it writes nothing.
        holder.appCheck.setOnCheckedChangeListener(null);
        // The checked state comes from storage, not from the holder, so a recycled row shows its
        // new app's choice.
        holder.appCheck.setChecked(chosenPackages().contains(app.packageName));
        holder.appCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Read again at click time rather than reusing a set from bind time, so choices
                // made on other rows since then are kept.
                Set<String> chosen = chosenPackages();
                if (isChecked) {
                    chosen.add(app.packageName);
                } else {
                    chosen.remove(app.packageName);
                }
                // Example: stored "a,b", unchecking b gives {a}, stored as "a"; an empty set is
                // stored as "". apply updates the in-memory value at once, so the next
                // chosenPackages already sees it.
                preferences.edit().putString("apptolock", TextUtils.join(",", chosen)).apply();
            }
        });
    }

    @Override
    public int getItemCount() {
        return installedApps.size();
    }

    /**
     * LinkedHashSet keeps the stored order, drops duplicates and appends new choices at the end.
     * Example: "a,,b" gives {a, b}. Each call returns a new mutable set.
     */
    public Set<String> chosenPackages() {
        Set<String> chosen = new LinkedHashSet<String>(
                Arrays.asList(preferences.getString("apptolock", "").split(",")));
        // Splitting "" yields one empty element, as does ",,"; without this removal an empty name
        // would be joined back and leave a stray comma.
        chosen.remove("");
        return chosen;
    }
}
