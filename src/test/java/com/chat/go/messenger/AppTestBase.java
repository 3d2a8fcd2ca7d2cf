/*
 * JUnit base for Robolectric tests. It takes the App instance before each test and, after each,
 * rewinds the static state the app's singletons keep. Helpers add fake launchable packages to the
 * shadow package manager, drive the main looper, lay views out on a fixed 1080 by 1920 screen and
 * read texts and analytics log lines, so subclasses assert on what a user would see.
 */
package com.chat.go.messenger;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appnext.core.AppnextError;
import com.chat.go.messenger.ads.AdLoader;
import com.chat.go.messenger.ads.AdManager;
import com.chat.go.messenger.ads.AdTracker;
import com.chat.go.messenger.ads.AppnextAdLoader;
import com.chat.go.messenger.ads.FbAdManager;
import com.chat.go.messenger.log.AppRegistry;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs each test on a phone as new, with the app's process-wide state as at a fresh start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected App app;

    @Before
    public void findApp() {
        // The cast relies on the manifest declaring App as the application class.
        app = (App) RuntimeEnvironment.getApplication();
    }

    /** The singletons outlive a test in this JVM: the next test's App starts them as a new process would. */
    @After
    public void resetProcess() {
        // A newly constructed AdManager replaces the shared one without init being called;
        // startFresh calls init itself afterwards.
        ReflectionHelpers.setStaticField(AdManager.class, "instance", ReflectionHelpers.callConstructor(AdManager.class));
        // The three loaders' loadLimit statics go back to 2, so limits a test used up do not carry
        // into the next.
        ReflectionHelpers.setStaticField(FbAdManager.class, "loadLimit", 2);
        ReflectionHelpers.setStaticField(AdLoader.class, "loadLimit", 2);
        ReflectionHelpers.setStaticField(AppnextAdLoader.class, "loadLimit", 2);
        ReflectionHelpers.setStaticField(AdTracker.class, "countryCode", null);
        AppRegistry.packageNames.clear();
        // The FAILURES collections on the ad error classes are static too and are emptied for the
        // same reason.
        AdError.FAILURES.clear();
        AdRequest.FAILURES.clear();
        AppnextError.FAILURES.clear();
    }

    /** Drops what App has queued and sets the ads up again as App does, on this test's clock. */
    protected void startFresh() {
        // Clears the main looper's pending messages, so work App posted at startup never runs on
        // this test's clock.
        shadowOf(Looper.getMainLooper().getQueue()).reset();
        // Resets before init, so init runs on a new AdManager with the base limits.
        resetProcess();
        AdManager.getInstance().init(app);
    }

    /** The texts of each row of the list, joined by "|". */
    protected static List<String> rowTexts(RecyclerView list) {
        // Without a measure and layout pass the RecyclerView has bound no rows and getChildCount
        // would be 0.
        layOut(list.getRootView());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            appendTexts(list.getChildAt(i), row);
            // Each TextView adds a leading '|', so substring(1) drops the first one; e.g. Mail,
            // 100%, time and 3 give "Mail|100%|time|3", an empty TextView leaves "||", and a row
            // with no text gives "".
            rows.add(row.length() == 0 ? "" : row.substring(1));
        }
        return rows;
    }

    private static void appendTexts(View view, StringBuilder row) {
        // Depth first in child order, so texts appear in layout order; leaves that are not
        // TextViews, such as ImageViews, add nothing.
        if (view instanceof TextView) {
            row.append('|').append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                appendTexts(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }

    /** Installs a launchable app as a phone has it. */
    protected void installApp(String packageName, String label) {
        // A package needs both parts: getPackageInfo finds the PackageInfo, and the MAIN with
        // LAUNCHER query finds the activity and filter added below.
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        // loadLabel returns nonLocalizedLabel when it is set, which is the label the rows show,
        // e.g. "Chat".
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        ComponentName launcher = launcherOf(packageName);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    protected static ComponentName launcherOf(String packageName) {
        // No such class exists; tests only compare this name with the component of a started
        // intent.
        return new ComponentName(packageName, packageName + ".Main");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * idle runs only messages already due, while idleFor also moves the clock forward so delayed
     * posts within the duration run.
     */
    protected static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    protected static void layOut(View view) {
        // Exact specs force a full-screen 1080 by 1920 pixel size whatever the views ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** How many analytics events of that name were logged whose parameters contain the text. */
    protected static int events(String name, String parameterText) {
        int count = 0;
        // Counts lines under the tag "MobclickAgent" such as name + " {...}"; the " {" suffix
        // stops a name matching longer names that start with it, and an empty parameterText
        // matches any line of that name.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            if (item.msg.startsWith(name + " {") && item.msg.contains(parameterText)) {
                count++;
            }
        }
        return count;
    }
}
