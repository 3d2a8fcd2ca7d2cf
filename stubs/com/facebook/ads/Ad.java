package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's Ad (no ad network is reached).
 */
public interface Ad {
    String getPlacementId();
}
