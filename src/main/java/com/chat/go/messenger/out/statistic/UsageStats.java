/*
 * Derives totals and chart angles from the usage list returned by InstalledAppLoader; each method
 * fetches the list anew through getUsages.
 */
package com.chat.go.messenger.out.statistic;

import android.content.Context;

import com.chat.go.messenger.AppUsage;
import com.chat.go.messenger.InstalledAppLoader;

import java.util.List;

class UsageStats {

    public static int countApps(Context context) {
        return getUsages(context).size();
    }

    public static int totalLaunchCount(Context context) {
        List<AppUsage> appUsages = getUsages(context);
        int sum = 0;
        for (AppUsage appUsage : appUsages) {
            sum += appUsage.getLaunchCount();
        }
        return sum;
    }

    public static float[] usageAngles(Context context) {
        List<AppUsage> appUsages = getUsages(context);
        int sum = 0;
        for (AppUsage appUsage : appUsages) {
            sum += appUsage.getLaunchCount();
        }

        // One entry per usage in list order, so Chart's segments follow the loader's order; when
        // every count is zero, all entries stay 0.
        float[] angles = new float[appUsages.size()];
        if (sum == 0) {
            return angles;
        }
        // Counts of 3 and 1 give a sum of 4 and angles of 270 and 90.
        for (int i = 0; i < angles.length; i++) {
            AppUsage appUsage = appUsages.get(i);
            // Float arithmetic keeps each share whole, so the angles add up to 360°.
            angles[i] = 360f * appUsage.getLaunchCount() / sum;
        }
        return angles;
    }

    public static List<AppUsage> getUsages(Context context) {
        return InstalledAppLoader.getInstance().loadUsages(context);
    }

}
