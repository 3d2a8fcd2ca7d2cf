package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's UMConfigure (no analytics server is reached): it writes the set-up to the
 * log.
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
        // Only logs and ignores pushSecret; the real init starts the SDK.
        Log.i("UMConfigure", "init " + context.getPackageName() + " deviceType " + deviceType);
    }
}
