/*
 * Singleton over a "keep_alive" preferences file holding one boolean, on when nothing is saved,
 * plus start and stop of SupportService. The flag and the service are independent: setEnabled only
 * records the choice, and callers pair it with start or stop themselves, as the settings switch
 * does in KeepAliveTest.
 */
package com.chat.go.messenger;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.chat.go.messenger.out.SupportService;

/**
 * Runs the keep-alive service, whose ongoing notification the settings switch turns on and off.
 */
public class KeepAliveManager {
    private static KeepAliveManager instance = new KeepAliveManager();

    public static KeepAliveManager getInstance() {
        return instance;
    }

    public boolean isEnabled(Context context) {
        return getPreferences(context).getBoolean("enabled", true);
    }

    public void setEnabled(Context context, boolean enabled) {
        // apply writes asynchronously, but later reads through the same preferences object already
        // see the new value.
        getPreferences(context).edit().putBoolean("enabled", enabled).apply();
    }

    public void start(Context context) {
        SupportService.start(context, getClass().getSimpleName());
    }

    public void stop(Context context) {
        context.stopService(new Intent(context, SupportService.class));
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("keep_alive", Context.MODE_PRIVATE);
    }
}
