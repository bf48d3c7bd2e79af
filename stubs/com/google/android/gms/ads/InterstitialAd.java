package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads interstitial (an ad service, not rebuilt): a load is recorded
 * and never filled, so isLoaded() stays false and show() is never reached.
 */
public class InterstitialAd {
    private final String adUnitId;
    private int requests;

    public InterstitialAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd() {
        requests++;
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
