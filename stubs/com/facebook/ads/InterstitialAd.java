package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the Facebook Audience Network interstitial (an ad service, not rebuilt): a request is
 * recorded and never filled, so isAdLoaded() stays false and show() is never reached.
 */
public class InterstitialAd {
    private final String placementId;
    private int requests;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void loadAd() {
        requests++;
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}
