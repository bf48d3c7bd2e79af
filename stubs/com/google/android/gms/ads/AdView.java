package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the Google Mobile Ads banner ad view (an ad service, not rebuilt): a load is recorded
 * and never filled, so isLoaded() stays false.
 */
public class AdView extends FrameLayout {
    private final String adUnitId;
    private int requests;

    public AdView(Context context, String adUnitId) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void loadAd() {
        requests++;
    }

    public boolean isLoaded() {
        return false;
    }
}
