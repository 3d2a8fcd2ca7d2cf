package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Facebook Audience Network's AdError (no ad network is reached). A load answers on
 * the main looper: loaded, or the error code that a test put into {@link #FAILURES} for its
 * placement.
 */
public class AdError {
    /** Placement id -> error code its loads answer with. */
    public static final Map<String, Integer> FAILURES = new HashMap<>();

    private final int errorCode;

    public AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    static void answer(final Ad ad, final AdListener listener, final Runnable loaded) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Integer errorCode = FAILURES.get(ad.getPlacementId());
                if (errorCode != null) {
                    listener.onError(ad, new AdError(errorCode));
                } else {
                    loaded.run();
                    listener.onAdLoaded(ad);
                }
            }
        });
    }
}
