package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads native express ad view (an ad service, not rebuilt): it loads
 * like the banner stand-in, which never fills.
 */
public class NativeExpressAdView extends AdView {
    public NativeExpressAdView(Context context, String adUnitId) {
        super(context, adUnitId);
    }
}
