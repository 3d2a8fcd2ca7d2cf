/*
 * Does no work of its own: on creation it starts MainActivity and finishes, so back from the main
 * screen never returns here.
 */
package com.chat.go.messenger;

import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens the main screen.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
