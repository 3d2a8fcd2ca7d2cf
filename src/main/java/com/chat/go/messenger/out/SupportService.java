/*
 * Runs a started service that, on Android 8.0 and later, puts itself in the foreground with an
 * ongoing notification. On creation it reports the start reason to AdTracker and starts
 * KeepAliveManager. Callers use the static start(), which stores the reason in a static field
 * before asking the system to start the service, so onCreate can read it. Every start command also
 * asks AdManager to load all ads and re-posts the same foreground notification.
 */
package com.chat.go.messenger.out;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.chat.go.messenger.KeepAliveManager;
import com.chat.go.messenger.R;
import com.chat.go.messenger.SplashActivity;
import com.chat.go.messenger.ads.AdManager;
import com.chat.go.messenger.ads.AdTracker;

public class SupportService extends Service {

    private static final String SERVICE_TAG = "SupportService";

    /**
     * Written by start() and read by onCreate. If start() is called while the service already
     * exists, the field changes but onCreate does not run again, so the new value is not reported.
     */
    private static String startFlag = "SupportService";

    @Override
    public void onCreate() {
        super.onCreate();

        // NotificationChannel exists only from API 26, so createNotification is reached only
        // behind this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotification("1", "1");
        }
        AdTracker.trackService(getApplicationContext(), startFlag);
        KeepAliveManager.getInstance().start(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        AdManager.getInstance().loadAll();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotification("1", "1");
        }

        // If the system kills the process, the service is not recreated until start() is called
        // again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the foreground notification.
        stopForeground(true);
        super.onDestroy();
    }

    public static void start(Context context, String startFlag) {
        SupportService.startFlag = startFlag;
        Intent intent = new Intent(context, SupportService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 this variant is used, and it obliges the service to call startForeground
            // soon after it starts, which onCreate does.
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    private void createNotification(String channelId, String channelName) {
        Context context = getApplicationContext();

        NotificationChannel notificationChannel = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_NONE);
        notificationChannel.setLightColor(android.graphics.Color.TRANSPARENT);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(notificationChannel);
        // A tap opens SplashActivity through a one-shot pending intent with request code 1003. The
        // large-icon cast expects the launcher mipmap to load as a BitmapDrawable.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(String.format("Start the %s", context.getResources().getString(R.string.app_name)))
                .setContentText("Your all messenger in one app")
                .setContentIntent(PendingIntent.getActivity(context, 1003, new Intent(context, SplashActivity.class), PendingIntent.FLAG_ONE_SHOT))
                .setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap())
                .setSmallIcon(R.mipmap.ic_launcher);

        // Reusing id 101 on each call replaces the existing notification instead of adding
        // another.
        startForeground(101, builder.build());
    }

}
