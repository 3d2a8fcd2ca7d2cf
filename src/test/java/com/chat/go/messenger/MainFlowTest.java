/*
 * Tests the launch path, the main list, tapping a row, the menu, back and exit screens, the daily
 * launch counter, and LaunchDatabase with AppRegistry. List tests install fake packages and seed
 * LaunchDatabase rows before building MainActivity, then read rows as '|'-joined texts: label,
 * share of all launches shown, formatted last launch time (empty when never launched) and count.
 */
package com.chat.go.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chat.go.messenger.log.AppRegistry;
import com.chat.go.messenger.out.statistic.StatisticResultActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class MainFlowTest extends AppTestBase {

    /**
     * A fixed epoch-millisecond time for seeded rows, so the expected time text is computed in the
     * test rather than read from the clock.
     */
    private static final long LAST_LAUNCH = 1790000000000L;

    /**
     * Package-visible builder for a row, used to seed LaunchDatabase and to compare its contents.
     */
    static AppUsage usage(String packageName, int launchCount, long lastLaunchTime) {
        AppUsage appUsage = new AppUsage();
        appUsage.setPackageName(packageName);
        appUsage.setLaunchCount(launchCount);
        appUsage.setLastLaunchTime(lastLaunchTime);
        return appUsage;
    }

    private static RecyclerView findList(MainActivity main) {
        // content_view holds one column whose second child is the list.
        ViewGroup column = (ViewGroup) ((FrameLayout) main.findViewById(R.id.content_view)).getChildAt(0);
        return (RecyclerView) column.getChildAt(1);
    }

    @Test
    public void launcherStartsTheAppAndOpensTheMainScreen() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The splash finishes in onCreate; the start it made is recorded on its shadow rather than
        // performed.
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("All in one messenger", Robolectric.buildActivity(MainActivity.class, next).setup().get().getTitle());

        idle();
        // Idling lets App's deferred setup run: analytics is configured once, and banner,
        // interstitial and native requests are logged for each ad network.
        assertEquals(1, ShadowLog.getLogsForTag("UMConfigure").size());
        assertTrue(events("fb_total_request", "FB_BANNER") > 0);
        assertTrue(events("adx_total_request", "INTERSTITIAL_AD_UNIT_ID") > 0);
        assertTrue(events("appnext_total_request", "APPNEXT_NATIVE") > 0);
    }

    @Test
    public void mainScreenShowsEachInstalledAppWithShareTimeAndCount() {
        installApp("org.example.chat", "Chat");
        installApp("org.example.mail", "Mail");
        new LaunchDatabase(app).insert(usage("org.example.mail", 3, LAST_LAUNCH));
        // org.example.gone has 5 launches but is not installed, so loadUsages drops its row.
        new LaunchDatabase(app).insert(usage("org.example.gone", 5, LAST_LAUNCH));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(LAST_LAUNCH));
        // Shares count only the shown rows: Mail has all 3 launches, 3 / 3 = 100%, not 3 / 8. Chat
        // has its zero row, so it shows 0%, an empty time and 0, and it sorts after Mail by count.
        assertEquals(Arrays.asList("Mail|100%|" + time + "|3", "Chat|0%||0"), rowTexts(findList(main)));
    }

    @Test
    public void withNoLaunchesEveryShareIsZero() {
        installApp("org.example.chat", "Chat");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With zero launches in total the share reads 0% rather than failing on a division by
        // zero.
        assertEquals(Arrays.asList("Chat|0%||0"), rowTexts(findList(main)));
    }

    @Test
    public void tappingARowCountsTheLaunchAndStartsTheAppAfterTheInterstitial() {
        installApp("org.example.chat", "Chat");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        RecyclerView list = findList(main);
        // Called only to lay the list out, so its first child exists to click.
        rowTexts(list);
        list.getChildAt(0).performClick();
        // The click counts the launch at once, in the database and in ExitAppActivity's day
        // counter, but the tapped app is not started yet.
        assertEquals(1, new LaunchDatabase(app).find("org.example.chat").getLaunchCount());
        assertEquals(1, ExitAppActivity.getLaunchCount(app));
        assertNull(shadowOf(main).getNextStartedActivity());

        // Idling lets the interstitial show, and only then is the tapped app's launcher activity
        // started.
        idle();
        assertEquals(1, events("adx_total_show", "INTERSTITIAL_AD_UNIT_ID"));
        assertEquals(launcherOf("org.example.chat"), shadowOf(main).getNextStartedActivity().getComponent());
        // onResume refreshes the list: Chat now holds 1 of 1 launches, 100%. The time comes from
        // the row itself, split("\\|")[2] being its third field, since it was set from the current
        // clock.
        main.onResume();
        assertEquals(Arrays.asList("Chat|100%|" + rowTexts(list).get(0).split("\\|")[2] + "|1"), rowTexts(list));
    }

    @Test
    public void menuOpensTheScreensAndBackOpensTheExitScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric records each started activity, so each menu item is checked by reading the
        // next one.
        shadowOf(main).clickMenuItem(R.id.action_social);
        assertEquals(AppNetActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_statistic);
        assertEquals(StatisticResultActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_setting);
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.onBackPressed();
        assertEquals(ExitAppActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void exitScreenShowsTodaysLaunchesAndAsksBeforeLeaving() {
        // Two launches today; idling lets any posted work finish before the exit screen reads the
        // count.
        ExitAppActivity.recordLaunch(app);
        ExitAppActivity.recordLaunch(app);
        idle();
        ExitAppActivity exit = Robolectric.buildActivity(ExitAppActivity.class).setup().get();
        idle();
        assertEquals("2", ((TextView) exit.findViewById(R.id.tv_launccount)).getText().toString());
        // After idling, each ad container holds one view.
        assertEquals(1, ((FrameLayout) exit.findViewById(R.id.ad_container)).getChildCount());
        assertEquals(1, ((FrameLayout) exit.findViewById(R.id.adbanner_container)).getChildCount());

        // The close button shows the dialog under the tag "exit"; its negative button dismisses it
        // and the screen stays.
        exit.findViewById(R.id.imv_close).performClick();
        idle();
        ExitDialog dialog = (ExitDialog) exit.getSupportFragmentManager().findFragmentByTag("exit");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isAdded());
        assertFalse(exit.isFinishing());

        // Back shows the same dialog, and its positive button finishes the exit screen.
        exit.onBackPressed();
        idle();
        dialog = (ExitDialog) exit.getSupportFragmentManager().findFragmentByTag("exit");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(exit.isFinishing());
    }

    @Test
    public void todaysLaunchCountStartsAgainOnANewDay() {
        // A count of 5 with the last launch a full day ago makes recordLaunch see a new day: the
        // count starts over at 1, then the next launch makes 2.
        ExitAppActivity.saveLaunchCount(app, 5);
        ExitAppActivity.saveLaunchTime(app, System.currentTimeMillis() - 24 * 60 * 60 * 1000L);
        ExitAppActivity.recordLaunch(app);
        assertEquals(1, ExitAppActivity.getLaunchCount(app));
        ExitAppActivity.recordLaunch(app);
        assertEquals(2, ExitAppActivity.getLaunchCount(app));
    }

    @Test
    public void launchDatabaseFindsInsertsAndUpdatesByPackage() {
        LaunchDatabase db = new LaunchDatabase(app);
        // On an empty table find returns null rather than throwing.
        assertNull(db.find("org.example.chat"));
        db.insert(usage("org.example.chat", 1, 10L));
        db.insert(usage("org.example.mail", 2, 20L));
        db.update(usage("org.example.chat", 7, 30L));
        AppUsage chat = db.find("org.example.chat");
        assertEquals(7, chat.getLaunchCount());
        assertEquals(30L, chat.getLastLaunchTime());
        assertEquals(2, db.find("org.example.mail").getLaunchCount());
        // Chat is updated from 1 to 7, so by count descending it comes before mail at 2.
        assertEquals("org.example.chat", db.findAll().get(0).getPackageName());
    }

    @Test
    public void registrySeedsOnlyInstalledAppsAndKeepsTheirCounts() {
        installApp("org.example.chat", "Chat");
        installApp("org.example.mail", "Mail");
        new LaunchDatabase(app).insert(usage("org.example.chat", 4, LAST_LAUNCH));
        // Names are added directly, as loadApps would add them; org.example.gone is not installed.
        AppRegistry.packageNames.addAll(Arrays.asList("org.example.chat", "org.example.mail", "org.example.gone"));
        AppRegistry.initPackages(app);
        LaunchDatabase db = new LaunchDatabase(app);
        // The existing row keeps 4, the installed name without a row gets 0, and the uninstalled
        // name gets no row.
        assertEquals(4, db.find("org.example.chat").getLaunchCount());
        assertEquals(0, db.find("org.example.mail").getLaunchCount());
        assertNull(db.find("org.example.gone"));
    }
}
