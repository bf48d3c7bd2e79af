/*
 * Application subclass that sets up the app's process-wide services at startup. attachBaseContext
 * gives a DaemonClient two process, service and receiver configurations before onCreate runs.
 * onCreate then starts analytics, the monitor singletons, MonitorService, AppsFlyer attribution,
 * MobVista, tag manager and native ad SDKs, and finally first-launch settings. The static instance
 * is assigned partway through onCreate, so getInstance returns null before that point.
 */
package fast.junk.cleaner;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.appsflyer.AppsFlyerLib;
import com.marswin89.marsdaemon.DaemonClient;
import com.marswin89.marsdaemon.DaemonConfigurations;
import com.melnovio.libraryads.MobVistaAds;

import fast.junk.cleaner.ads.DapNativeAdLoader;
import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.manager.BackgroundTaskManager;
import fast.junk.cleaner.manager.BatteryStatusMonitor;
import fast.junk.cleaner.manager.MemoryInfoMonitor;
import fast.junk.cleaner.manager.NetworkSpeedMonitor;
import fast.junk.cleaner.manager.StorageStats;
import fast.junk.cleaner.model.memory.MemoryScanner;
import fast.junk.cleaner.receivers.Receiver1;
import fast.junk.cleaner.receivers.Receiver2;
import fast.junk.cleaner.services.MonitorService;
import fast.junk.cleaner.services.Service1;
import fast.junk.cleaner.services.Service2;
import fast.junk.cleaner.prefs.SettingsStore;
import fast.junk.cleaner.tags.TagManagerInitializer;
import fast.junk.cleaner.util.AppInitHelper;
import fast.junk.cleaner.util.DeviceInfo;
import fast.junk.cleaner.util.Logger;
import fast.junk.cleaner.util.RateUsDialog;

import java.util.HashMap;
import java.util.Map;

public class JunkCleanerApp extends Application {
    /**
     * Assigned in onCreate rather than in a constructor, so it stays null until onCreate reaches
     * that assignment.
     */
    private static JunkCleanerApp instance;
    /**
     * Kept for the life of the Application once attachBaseContext has created it.
     */
    private DaemonClient daemon;

    public static JunkCleanerApp getInstance() {
        return instance;
    }

    /**
     * Builds two daemon entries. Each pairs a process named after the package plus a :process1 or
     * :process2 suffix with one service and one receiver, given by canonical class name. The
     * listener callbacks only write debug logs.
     */
    private DaemonConfigurations createDaemonConfig() {
        DaemonConfigurations.DaemonConfiguration config1 = new DaemonConfigurations.DaemonConfiguration(
                this.getPackageName() + ":process1",
                Service1.class.getCanonicalName(),
                Receiver1.class.getCanonicalName());
        DaemonConfigurations.DaemonConfiguration config2 = new DaemonConfigurations.DaemonConfiguration(
                this.getPackageName() + ":process2",
                Service2.class.getCanonicalName(),
                Receiver2.class.getCanonicalName());
        DaemonConfigurations.DaemonListener listener = new DaemonConfigurations.DaemonListener() {
            @Override
            public void onPersistentStart(Context context) {
                Logger.logDebug("JunkCleanerApp", "onPersistentStart");

            }

            @Override
            public void onWatchDaemonDaed() {
                Logger.logDebug("JunkCleanerApp", "onWatchDaemonDaed");

            }

            @Override
            public void onDaemonAssistantStart(Context context) {
                Logger.logDebug("JunkCleanerApp", "onDaemonAssistantStart");
            }
        };
        return new DaemonConfigurations(config1, config2, listener);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Created in attachBaseContext, which runs before onCreate, so the daemon client receives
        // the base context before any other setup.
        daemon = new DaemonClient(createDaemonConfig());
        daemon.onAttachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AnalyticsTracker.init(this);

        NetworkSpeedMonitor.getInstance().init(this);
        BatteryStatusMonitor.getInstance().init(this);
        BackgroundTaskManager.getInstance().init(this);
        MemoryInfoMonitor.getInstance().init(this);
        // MemoryScanner and StorageStats are reached through static instance fields rather than
        // getInstance, but they are primed here the same way, before any screen reads them.
        MemoryScanner.instance.init(this);
        StorageStats.instance.refresh();


        // Started from the Application so the monitor service runs whichever component launched
        // the process.
        startService(new Intent(this, MonitorService.class));

        // Device identifiers go to AppsFlyer only above KitKat. Each one is skipped when
        // DeviceInfo returns the sentinel string NONE.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            String imeiId = DeviceInfo.getDeviceId(this);
            String androidId = DeviceInfo.getAndroidId(this);

            // Compares against the sentinel with equals, so DeviceInfo must return a non-null
            // string here.
            if (!imeiId.equals("NONE")) {
                AppsFlyerLib.getInstance().setImeiData(imeiId);
            }
            if (!androidId.equals("NONE")) {
                AppsFlyerLib.getInstance().setAndroidIdData(androidId);
            }
        }

        // The GCM project number is registered before startTracking is called with the dev key.
        AppsFlyerLib.getInstance().setGCMProjectNumber(this, "YOUR_GCM_SENDER_ID");
        AppsFlyerLib.getInstance().startTracking(this, "YOUR_APPSFLYER_DEV_KEY");
        RateUsDialog.getInstance().init(this);
        AppInitHelper.getInstance().init(this);

        // From here on, other classes can reach the Application through getInstance.
        instance = this;

        // MobVistaAds.init reads exactly these four keys. A key left out would reach it as null.
        Map<String, String> mobvistaAdCfg = new HashMap<>();
        mobvistaAdCfg.put("mobvista_app_id", "YOUR_MOBVISTA_APP_ID");
        mobvistaAdCfg.put("mobvista_api_key", "YOUR_MOBVISTA_API_KEY");
        mobvistaAdCfg.put("mobvista_unit_appwall", "YOUR_MOBVISTA_APPWALL_UNIT_ID");
        // The package name here is sent to the SDK as applicationID.
        mobvistaAdCfg.put("mobvista_package_name", "fast.junk.cleaner");
        MobVistaAds.init(this, mobvistaAdCfg);

        TagManagerInitializer.init(this);

        // Ad SDK setup finishes before the first-launch settings step, which is the last thing
        // onCreate does.
        DapNativeAdLoader.initSdk(this);

        (new SettingsStore(this)).initFirstLaunch();
    }
}
