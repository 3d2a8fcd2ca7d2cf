/*
 * Mutable holder with no checks of its own; LaunchDatabase creates one per table row and turns one
 * back into column values, each field mapping to one app_usage column.
 */
package com.chat.go.messenger;

/**
 * Launch statistics of one installed app: how often it was launched from here, and when last.
 */
public class AppUsage {
    private String packageName;
    private int launchCount;
    /**
     * Epoch milliseconds, as the tests build it with java.util.Date.
     */
    private long lastLaunchTime;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getLaunchCount() {
        return launchCount;
    }

    public void setLaunchCount(int launchCount) {
        this.launchCount = launchCount;
    }

    public long getLastLaunchTime() {
        return lastLaunchTime;
    }

    public void setLastLaunchTime(long lastLaunchTime) {
        this.lastLaunchTime = lastLaunchTime;
    }
}
