/*
 * Ties AdTracker to the lifecycle of every subclass: one report at creation, then a pageStart in
 * onResume matched by a pageEnd in onPause.
 */
package com.chat.go.messenger;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.chat.go.messenger.ads.AdTracker;

/**
 * Every screen extends it, so each one is reported to the tracker.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdTracker.trackActivity(getApplicationContext(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getClass() is the running subclass, so pages are named after it, e.g. MainActivity.
        AdTracker.pageStart(getClass().getSimpleName());
        AdTracker.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdTracker.pageEnd(getClass().getSimpleName());
        AdTracker.onPause(this);
    }
}
