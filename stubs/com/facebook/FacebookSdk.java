package com.facebook;

/**
 * Stand-in for the Facebook SDK entry point (no Facebook service is reached). Nothing here
 * initializes the SDK, so it reports that it is not initialized.
 */
public class FacebookSdk {
    public static boolean isInitialized() {
        // Always false here, unlike the real SDK, which reports true once it has been initialized.
        return false;
    }
}
