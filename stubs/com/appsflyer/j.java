package com.appsflyer;

import android.content.Context;

/** Stand-in for the AppsFlyer background helper that the service starts: it records the context. */
public class j {
    private static final j instance = new j();
    public Context context;

    public static j a() {
        return instance;
    }

    public void a(Context context) {
        this.context = context;
    }
}
