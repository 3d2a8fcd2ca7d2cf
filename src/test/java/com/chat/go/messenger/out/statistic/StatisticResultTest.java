/*
 * Tests the usage-statistics screen and its parts, using launch counts written straight into
 * LaunchDatabase for apps that installApp registers. The screen's list is expected to hold an ad
 * row, a chart row, and then one row per app in falling launch count. Tapping an app row adds a
 * launch and starts that app, and destroying the screen starts MainActivity. Chart is drawn
 * through each of its constructors and its pixels are checked. UsageStats.usageAngles is checked
 * to split 360 degrees by each app's share of all launches.
 */
package com.chat.go.messenger.out.statistic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chat.go.messenger.AppTestBase;
import com.chat.go.messenger.AppUsage;
import com.chat.go.messenger.LaunchDatabase;
import com.chat.go.messenger.MainActivity;
import com.chat.go.messenger.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

public class StatisticResultTest extends AppTestBase {

    /**
     * Writes a LaunchDatabase row directly, without a real launch.
     */
    private void launched(String packageName, int launchCount) {
        AppUsage appUsage = new AppUsage();
        appUsage.setPackageName(packageName);
        appUsage.setLaunchCount(launchCount);
        new LaunchDatabase(app).insert(appUsage);
    }

    @Test
    public void usageScreenShowsAdChartAndAppsAndLaunchesTheTappedOne() {
        twoAppsLaunched();
        idle();
        ActivityController<StatisticResultActivity> controller = Robolectric.buildActivity(StatisticResultActivity.class).setup();
        StatisticResultActivity screen = controller.get();
        idle();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        // Rows 0 and 1 are the ad and the chart, so the apps start at row 2: Mail with 3 launches
        // comes before Chat with 1.
        assertEquals(Arrays.asList("Mail|3", "Chat|1"), rowTexts(list).subList(2, 4));
        idle();
        assertEquals("Usage statistics", screen.getSupportActionBar().getTitle());
        assertEquals(1, ((ViewGroup) list.getChildAt(0).findViewById(R.id.ad_container)).getChildCount());
        Chart chart = (Chart) ((ViewGroup) list.getChildAt(1)).getChildAt(0);
        // Draws the chart at the size the list gave it, which must not throw.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));

        list.getChildAt(3).performClick();
        // Tapping Chat's row raises its stored count from 1 to 2 before its launcher activity is
        // started.
        assertEquals(2, new LaunchDatabase(app).find("org.example.chat").getLaunchCount());
        idle();
        assertEquals(launcherOf("org.example.chat"), shadowOf(screen).getNextStartedActivity().getComponent());

        controller.pause().stop().destroy();
        // Destroying the screen starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void turningTheUsageScreenKeepsItOpen() {
        ActivityController<StatisticResultActivity> controller = Robolectric.buildActivity(StatisticResultActivity.class).setup();
        StatisticResultActivity screen = controller.get();
        controller.recreate();
        idle();
        // A recreate, as when the device is turned, must not start another screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Measures and lays out a 400 px chart and draws it into a new bitmap. */
    private static Bitmap drawn(Chart chart) {
        chart.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 400, 400);
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Two installed apps launched once and three times. */
    private void twoAppsLaunched() {
        installApp("org.example.chat", "Chat");
        installApp("org.example.mail", "Mail");
        launched("org.example.chat", 1);
        launched("org.example.mail", 3);
    }

    @Test
    public void chartsMadeInCodeOrWithAStyleDraw() {
        twoAppsLaunched();
        drawn(new Chart(app));
        drawn(new Chart(app, null, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chartKeepsTheWhiteGapAtTheTopWhenDrawnAgain() {
        twoAppsLaunched();
        Chart chart = new Chart(app, null);
        // NATIVE graphics give real pixels. The point 14 px down the middle must stay white on the
        // second draw as well as the first.
        assertEquals(Color.WHITE, drawn(chart).getPixel(200, 14));
        assertEquals(Color.WHITE, drawn(chart).getPixel(200, 14));
    }

    @Test
    public void chartAnglesAreSharesOfAllLaunches() {
        installApp("org.example.chat", "Chat");
        installApp("org.example.mail", "Mail");
        installApp("org.example.maps", "Maps");
        launched("org.example.chat", 0);
        launched("org.example.mail", 0);
        // With no launches at all, the angles come out as 0 rather than a division by a zero
        // total. Maps has no row yet, so only two angles come back.
        assertArrayEquals(new float[]{0, 0}, UsageStats.usageAngles(app), 0);

        launched("org.example.maps", 3);
        new LaunchDatabase(app).update(usage("org.example.chat", 2));
        new LaunchDatabase(app).update(usage("org.example.mail", 2));
        assertEquals(7, UsageStats.totalLaunchCount(app));
        // Maps 3, Chat 2 and Mail 2 make 7 launches. 3/7 of 360 is 1080/7 and 2/7 of 360 is 720/7,
        // with Maps' angle first.
        assertArrayEquals(new float[]{1080 / 7f, 720 / 7f, 720 / 7f}, UsageStats.usageAngles(app), 0.001f);
    }

    private static AppUsage usage(String packageName, int launchCount) {
        AppUsage appUsage = new AppUsage();
        appUsage.setPackageName(packageName);
        appUsage.setLaunchCount(launchCount);
        return appUsage;
    }
}
