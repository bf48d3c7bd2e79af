package com.marswin89.marsdaemon;

import android.content.Context;

/**
 * Stand-in for the MarsDaemon client, whose native watchdog processes are not rebuilt: it records
 * the configuration and the context it was attached to.
 */
public class DaemonClient {
    public final DaemonConfigurations configurations;
    public Context attachedContext;

    public DaemonClient(DaemonConfigurations configurations) {
        this.configurations = configurations;
    }

    public void onAttachBaseContext(Context base) {
        attachedContext = base;
    }
}
