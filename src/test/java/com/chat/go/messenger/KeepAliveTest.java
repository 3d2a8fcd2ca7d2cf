/*
 * Checks the keep-alive path end to end: App's startup has scheduled a periodic job, the job
 * service starts SupportService, and the service goes foreground with an ongoing notification that
 * reopens the splash screen. The second test drives the settings switch, whose state must survive
 * recreating the screen because KeepAliveManager keeps it in preferences.
 */
package com.chat.go.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.chat.go.messenger.out.SupportService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class KeepAliveTest extends AppTestBase {

    @Test
    public void scheduledJobStartsTheServiceWithItsOngoingNotification() {
        // Relies on App having scheduled the job at startup; get(0) takes the first pending job.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        assertEquals(KeepAliveJobService.class.getName(), job.getService().getClassName());
        // 30 minutes in milliseconds: 30 * 60 * 1000 = 1,800,000.
        assertEquals(30 * 60 * 1000, job.getIntervalMillis());
        idle();

        // Null job parameters are enough here; only the service start it causes is checked.
        Robolectric.setupService(KeepAliveJobService.class).onStartJob(null);
        // getNextStartedService removes intents in start order, so this is the job's start and a
        // later call reads the next one.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(SupportService.class.getName(), start.getComponent().getClassName());
        // Creates the service and delivers start id 1 with no flags, after which its foreground
        // notification can be read.
        SupportService service = Robolectric.buildService(SupportService.class, start).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Start the All in one messenger", notification.extras.getString(Notification.EXTRA_TITLE));
        // FLAG_ONGOING_EVENT is a bit in flags, so it is masked out and tested for non-zero.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The service logs one event whose parameters name the job service as the starter.
        assertEquals(1, events("service_action_count", "flag=KeepAliveJobService"));
        // A second SupportService start follows the job's and is read next from the same queue.
        assertEquals(SupportService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        idle();
        // Idling lets queued ad loading run; by then two FB_INTERSTITIAL requests have been
        // logged.
        assertEquals(2, events("fb_total_request", "FB_INTERSTITIAL"));
    }

    @Test
    public void settingsSwitchTurnsTheNotificationOffAndOnAndRemembersIt() {
        // The switch starts on because isEnabled defaults to true when nothing is saved.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ImageView notificationSwitch = (ImageView) settings.findViewById(R.id.notification_switch);
        assertEquals(R.mipmap.switch_on, shadowOf(notificationSwitch.getDrawable()).getCreatedFromResId());

        notificationSwitch.performClick();
        // Turning the switch off stops SupportService, swaps the icon and saves false.
        assertEquals(SupportService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(R.mipmap.switch_off, shadowOf(notificationSwitch.getDrawable()).getCreatedFromResId());
        assertFalse(KeepAliveManager.getInstance().isEnabled(app));

        // A new activity must read the saved off state rather than assume on.
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        notificationSwitch = (ImageView) settings.findViewById(R.id.notification_switch);
        assertEquals(R.mipmap.switch_off, shadowOf(notificationSwitch.getDrawable()).getCreatedFromResId());
        notificationSwitch.performClick();
        // Turning it back on starts the service again and saves true.
        assertEquals(SupportService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(R.mipmap.switch_on, shadowOf(notificationSwitch.getDrawable()).getCreatedFromResId());
        assertTrue(KeepAliveManager.getInstance().isEnabled(app));
    }
}
