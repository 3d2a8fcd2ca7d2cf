package com.appnext.base;

import android.content.Context;

/**
 * Stand-in for the Appnext SDK entry point (no ad network is reached): there is nothing to set up.
 */
public class Appnext {
    public static void init(Context context) {
    }
}
