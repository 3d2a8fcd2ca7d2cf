/*
 * Periodic JobScheduler job, registered from App on Lollipop and later, whose only work is to
 * start SupportService. scheduleJob asks for a run every 30 minutes under the fixed job id 1000,
 * so scheduling again replaces the earlier job rather than adding another. The job is persisted
 * across reboots only when the boot-completed permission is held, because JobInfo refuses
 * persistence without it.
 */
package com.chat.go.messenger;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.chat.go.messenger.out.SupportService;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class KeepAliveJobService extends JobService {
    String tag = "KeepAliveJobService";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(tag, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(tag, "onDestroy");
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.e(tag, "onStartJob: ");
        startKeepAliveServices(getApplicationContext());
        // Returning false tells the system the work is already done, so this run needs no
        // jobFinished call.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.e(tag, "onStopJob: ");
        System.gc();
        jobFinished(params, true);
        return false;
    }


    private void startKeepAliveServices(Context context) {
        Log.e(tag, "startKeepLiveServices");
        App.keepAliveState = 4;
        SupportService.start(context, getClass().getSimpleName());
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void scheduleJob(Context context) {
        JobInfo.Builder builder = new JobInfo.Builder(1000, new
                ComponentName(context.getApplicationContext(), KeepAliveJobService.class));
        // 30 * 60 * 1000 ms is 30 minutes between runs.
        builder.setPeriodic(30 * 60 * 1000);
        if (hasPermission("android.permission.RECEIVE_BOOT_COMPLETED", context.getApplicationContext())) {
            builder.setPersisted(true);
        }
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            jobScheduler.schedule(builder.build());
        }
    }

    /**
     * On Marshmallow and later the check goes through the context; earlier versions ask the
     * package manager about this package. Either way only PERMISSION_GRANTED yields true.
     */
    public static boolean hasPermission(String permission, Context context) {
        boolean granted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            } else {
                granted = false;
            }
        } else {
            PackageManager pm = context.getPackageManager();
            if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            } else {
                granted = false;
            }
        }
        return granted;
    }
}
