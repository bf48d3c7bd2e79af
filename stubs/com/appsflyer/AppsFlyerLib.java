package com.appsflyer;

import android.content.Context;

/**
 * Stand-in for the AppsFlyer attribution SDK (not served by a registry): it records the ids and keys
 * it is given and reports nothing.
 */
public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    public String imei;
    public String androidId;
    public String gcmSenderId;
    public String devKey;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /** Sets the IMEI. */
    public void b(String imei) {
        this.imei = imei;
    }

    /** Sets the Android id. */
    public void c(String androidId) {
        this.androidId = androidId;
    }

    /** Enables uninstall tracking with a GCM sender id. */
    public void b(Context context, String gcmSenderId) {
        this.gcmSenderId = gcmSenderId;
    }

    /** Starts tracking with the developer key. */
    public void a(Context context, String devKey) {
        this.devKey = devKey;
    }
}
