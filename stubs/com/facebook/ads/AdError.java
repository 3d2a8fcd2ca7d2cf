package com.facebook.ads;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Facebook Audience Network's AdError (no ad network is reached).
 */
public class AdError {
    /** Placement id -> error code its loads answer with; set by tests. */
    public static final Map<String, Integer> FAILURES = new HashMap<>();

    private final int errorCode;

    public AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
