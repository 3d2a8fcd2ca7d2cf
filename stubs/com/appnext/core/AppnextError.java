package com.appnext.core;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Appnext SDK's AppnextError (no ad network is reached). A load answers on the
 * main looper: loaded, or the error message that a test put into {@link #FAILURES} for its
 * placement.
 */
public class AppnextError {
    /** Placement id -> error message its loads answer with. */
    public static final Map<String, String> FAILURES = new HashMap<>();

    private final String errorMessage;

    public AppnextError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /** Runs loaded, or failed with the placement's error, on the main looper. */
    public static void answer(final String placementId, final Runnable loaded, final Failed failed) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String errorMessage = FAILURES.get(placementId);
                if (errorMessage != null) {
                    failed.onError(new AppnextError(errorMessage));
                } else {
                    loaded.run();
                }
            }
        });
    }

    public interface Failed {
        void onError(AppnextError error);
    }
}
