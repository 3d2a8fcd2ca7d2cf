/*
 * Builds the launch from the package's own launcher intent, as a home screen would. It then reads
 * what SplashActivity asked to start from its shadow and builds MainActivity from that intent by
 * hand, because Robolectric records started activities instead of opening them.
 */
package com.chat.go.messenger;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as a phone would: Robolectric plays the host, with a few launchable apps
 * installed, runs App and the manifest's launcher, follows it to the main screen and prints what
 * that screen shows. Run by `mvn -Pstart test`, apart from the tests.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        // Installed before the launch so the main screen has rows to print.
        installApp("org.example.chat", "Chat");
        installApp("org.example.mail", "Mail");
        installApp("org.example.photos", "Photos");

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs whatever the activities and App posted to the main looper before the screen is
        // read.
        idle();

        System.out.println("== " + main.getTitle());
        ViewGroup column = (ViewGroup) ((FrameLayout) main.findViewById(R.id.content_view)).getChildAt(0);
        for (String row : rowTexts((RecyclerView) column.getChildAt(1))) {
            System.out.println(row);
        }
    }
}
