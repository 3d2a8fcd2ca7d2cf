/*
 * Exit screen that shows the launch count stored by recordLaunch, alongside a native ad and a
 * banner. The count lives in the "web_config" shared preferences under "count", next to the "time"
 * of the last recorded launch, and recordLaunch, called from MainContentView when a listed app is
 * tapped, keeps the two in step. An interstitial is requested on creation, and both the back key
 * and the close icon show ExitDialog instead of closing the screen.
 */
package com.chat.go.messenger;

import android.content.Context;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chat.go.messenger.ads.AdManager;

import java.util.Calendar;

public class ExitAppActivity extends BaseActivity {

    private FrameLayout adContainer;
    private FrameLayout adBannerContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        adContainer = (FrameLayout) findViewById(R.id.ad_container);
        adBannerContainer = (FrameLayout) findViewById(R.id.adbanner_container);
        TextView countText = (TextView) findViewById(R.id.tv_launccount);
        // The stored value is shown as is, so if nothing was recorded today it still shows the
        // total of the last day that had launches.
        int count = getLaunchCount(getApplicationContext());
        countText.setText(count + "");
        findViewById(R.id.imv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        AdManager.getInstance().showInterstitial(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adContainer != null && adContainer.getChildCount() == 0) {
            AdManager.getInstance().showNative(adContainer);
        }
        if (adBannerContainer != null && adBannerContainer.getChildCount() == 0) {
            AdManager.getInstance().showBanner(adBannerContainer);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly; the close icon is routed here too.
        new ExitDialog().show(getSupportFragmentManager(), "exit");
    }

    /**
     * Counts launches per calendar day: if the stored time falls on today the count goes up by
     * one, otherwise it restarts at 1. For example, a count of 3 stamped this morning becomes 4,
     * while one stamped yesterday becomes 1. The time is saved afterwards so the next call
     * compares against this launch; on first use the stored time is 0, which is not today, so
     * counting starts at 1.
     */
    public static void recordLaunch(Context context) {
        if (isSameDay(getLaunchTime(context))) {
            int oldCount = getLaunchCount(context);
            saveLaunchCount(context, oldCount + 1);
        } else {
            saveLaunchCount(context, 1);
        }
        saveLaunchTime(context, System.currentTimeMillis());
    }

    /**
     * check if the input time is same day with current.
     *
     * @param lastTime time in milliseconds
     * @return true if same day.
     */
    public static boolean isSameDay(long lastTime) {
        // Both sides use local time. Day, month and year must all match, because the day of month
        // alone would equate the 5th of every month. Time.month and Calendar.MONTH are both
        // zero-based, so they compare directly.
        Calendar calendar = Calendar.getInstance();
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        Time time = new Time();
        time.set(lastTime);
        int lastDay = time.monthDay;
        return currentDay == lastDay
                && calendar.get(Calendar.MONTH) == time.month
                && calendar.get(Calendar.YEAR) == time.year;
    }

    public static void saveLaunchCount(Context context, int count){
        context.getSharedPreferences("web_config", Context.MODE_PRIVATE).edit().putInt("count", count).apply();
    }

    public static int getLaunchCount(Context context){
        return context.getSharedPreferences("web_config", Context.MODE_PRIVATE).getInt("count", 0);
    }

    public static void saveLaunchTime(Context context, long time){
        context.getSharedPreferences("web_config", Context.MODE_PRIVATE).edit().putLong("time", time).apply();
    }

    public static long getLaunchTime(Context context){
        return context.getSharedPreferences("web_config", Context.MODE_PRIVATE).getLong("time", 0);
    }
}
