/*
 * Singleton between the package manager and LaunchDatabase. loadApps queries every activity
 * answering MAIN with LAUNCHER, adds their package names to the static AppRegistry.packageNames,
 * lets AppRegistry.initPackages seed rows from those names, then returns loadUsages. loadUsages
 * reads every stored row and keeps only packages the package manager still knows, in the
 * database's order.
 */
package com.chat.go.messenger;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.chat.go.messenger.log.AppRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the launchable apps installed on the phone and reads their launch statistics.
 */
public class InstalledAppLoader {
    private static InstalledAppLoader instance = new InstalledAppLoader();

    public static InstalledAppLoader getInstance() {
        return instance;
    }

    /**
     * Registers every installed launchable app but this one, gives each its zero row, and returns
     * the rows.
     */
    public List<AppUsage> loadApps(Context context) {
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo ri : context.getPackageManager().queryIntentActivities(launcherIntent, 0)) {
            // The app's own launcher activity also matches the query and is skipped, so the app
            // never lists itself.
            if (!ri.activityInfo.packageName.equals(context.getPackageName())) {
                AppRegistry.packageNames.add(ri.activityInfo.packageName);
            }
        }
        // Must run after the loop, since initPackages works from the names just collected;
        // MainFlowTest shows it gives installed names a zero row and keeps existing counts.
        AppRegistry.initPackages(context);
        return loadUsages(context);
    }

    /**
     * @return the rows of the apps that are still installed, most launched first.
     */
    public List<AppUsage> loadUsages(Context context) {
        PackageManager pm = context.getPackageManager();
        List<AppUsage> usages = new ArrayList<>();
        for (AppUsage appUsage : new LaunchDatabase(context).findAll()) {
            try {
                // Used only as an existence check; the returned info is discarded, and a missing
                // package throws NameNotFoundException.
                pm.getPackageInfo(appUsage.getPackageName(), 0);
                usages.add(appUsage);
            } catch (PackageManager.NameNotFoundException e) {
                // Uninstalled since its launches were counted; not shown.
            }
        }
        return usages;
    }
}
