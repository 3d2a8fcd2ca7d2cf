/*
 * Seeds the launch database with a zero-count row for each remembered package that is installed.
 * When a call finds the static set empty, it reads the names from a string set in the default
 * shared preferences and adds them to the set, so later calls reuse the in-memory copy. Each name
 * is then checked with the package manager. A new AppUsage with count 0 and time 0 is inserted
 * only when LaunchDatabase has no row for that name, so counts already stored are kept.
 */
package com.chat.go.messenger.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.chat.go.messenger.AppUsage;
import com.chat.go.messenger.LaunchDatabase;

import java.util.HashSet;
import java.util.Set;

public class AppRegistry {
    /**
     * Shared by every caller for the life of the process; once it holds any name, preferences are
     * not read again.
     */
    public static Set<String> packageNames = new HashSet<>();

    public static void initPackages(Context context) {
        PackageManager pm = context.getPackageManager();
        if (packageNames.isEmpty()) {
            if (loadPackageNames(context) != null) {
                packageNames.addAll(loadPackageNames(context));
            }
            if (packageNames.isEmpty()) {
                savePackageNames(context, packageNames);
            }
        }
        final LaunchDatabase launchDatabase = new LaunchDatabase(context);
        for (String packageName : packageNames) {
            try {
                PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
                // A missing row is the only case that inserts, so repeated calls never reset
                // counts that a recorded launch already raised.
                if (pi != null && launchDatabase.find(packageName) == null) {
                    AppUsage newApp = new AppUsage();
                    newApp.setLastLaunchTime(0L);
                    newApp.setLaunchCount(0);
                    newApp.setPackageName(packageName);
                    launchDatabase.insert(newApp);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Package not installed; skip it.
            }
        }
    }

    private static void savePackageNames(Context context, Set<String> packageNames) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putStringSet("key_aaaaa_pkg", packageNames).apply();
    }

    private static Set<String> loadPackageNames(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getStringSet("key_aaaaa_pkg", null);
    }

}
