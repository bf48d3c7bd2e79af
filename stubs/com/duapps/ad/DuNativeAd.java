package com.duapps.ad;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the DU Ad Platform native ad (an ad service, not rebuilt): a load is recorded and
 * never filled, so isAdLoaded() stays false.
 */
public class DuNativeAd {
    private final int placementId;
    private int requests;

    public DuNativeAd(Context context, int placementId) {
        this.placementId = placementId;
    }

    public void load() {
        requests++;
    }

    public boolean isAdLoaded() {
        return false;
    }

    public String getTitle() {
        return null;
    }

    public String getShortDesc() {
        return null;
    }

    public String getIconUrl() {
        return null;
    }

    public String getImageUrl() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    /** Registers the view that takes clicks. */
    public void registerViewForInteraction(View view) {
    }
}
