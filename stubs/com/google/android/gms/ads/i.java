package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads native express ad view (an ad service, not rebuilt): it loads
 * like the banner stand-in, which never fills.
 */
public class i extends e {
    public i(Context context, String adUnitId) {
        super(context, adUnitId);
    }
}
