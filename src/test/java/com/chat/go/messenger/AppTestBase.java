package com.chat.go.messenger;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.appnext.core.AppnextError;
import com.chat.go.messenger.ads.AdLoader;
import com.chat.go.messenger.ads.AdManager;
import com.chat.go.messenger.ads.AdTracker;
import com.chat.go.messenger.ads.AppnextAdLoader;
import com.chat.go.messenger.ads.FbAdManager;
import com.chat.go.messenger.log.AppRegistry;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdRequest;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Runs each test on a phone as new: the app's process-wide state is as at a fresh start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected App app;

    @Before
    public void startFresh() {
        app = (App) RuntimeEnvironment.getApplication();
        // The singletons outlive a test in the same JVM: start them again as a new process would.
        shadowOf(Looper.getMainLooper().getQueue()).reset();
        ReflectionHelpers.setStaticField(AdManager.class, "instance", ReflectionHelpers.callConstructor(AdManager.class));
        ReflectionHelpers.setStaticField(FbAdManager.class, "maxLoadAttempts", 2);
        ReflectionHelpers.setStaticField(AdLoader.class, "loadLimit", 2);
        ReflectionHelpers.setStaticField(AppnextAdLoader.class, "attemptLimit", 2);
        ReflectionHelpers.setStaticField(AdTracker.class, "countryCode", null);
        AppRegistry.packageNames.clear();
        AdError.FAILURES.clear();
        AdRequest.FAILURES.clear();
        AppnextError.FAILURES.clear();
        AdManager.getInstance().init(app);
    }

    /** Installs a launchable app as a phone has it. */
    protected void installApp(String packageName, String label) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        ComponentName launcher = launcherOf(packageName);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    protected static ComponentName launcherOf(String packageName) {
        return new ComponentName(packageName, packageName + ".Main");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    protected static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** How many analytics events of that name were logged whose parameters contain the text. */
    protected static int events(String name, String parameterText) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            if (item.msg.startsWith(name + " {") && item.msg.contains(parameterText)) {
                count++;
            }
        }
        return count;
    }
}
