package com.appsflyer;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the AppsFlyer attribution SDK: it records the ids and keys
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

    public void setImeiData(String imei) {
        this.imei = imei;
    }

    public void setAndroidIdData(String androidId) {
        this.androidId = androidId;
    }

    /** The GCM sender id, for uninstall tracking. */
    public void setGCMProjectNumber(Context context, String gcmSenderId) {
        this.gcmSenderId = gcmSenderId;
    }

    public void startTracking(Application application, String devKey) {
        this.devKey = devKey;
    }
}
