/*
 * Covers MonitorService and the app-wide setup around it. That includes startup wiring of SDKs and
 * the daemon, the foreground battery notification, memory and temperature alerts with their
 * intervals, auto boost, remote config values and network speeds. Tests set device state through
 * Robolectric shadows and the "settings" SharedPreferences, and post events on the default
 * EventBus. They read results back through SettingsStore, the shadow notification manager and
 * reflection. startService consumes the service intent queued at app start, and tearDown destroys
 * the service it built.
 */
package fast.junk.cleaner;

import static fast.junk.cleaner.TestDevice.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tagmanager.TagManager;
import com.marswin89.marsdaemon.DaemonClient;
import com.melnovio.libraryads.MobVistaAds;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.MvWallHandler;

import fast.junk.cleaner.activities.CoolerActivity;
import fast.junk.cleaner.activities.FastBoostActivity;
import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.events.NotificationSettingChangedEvent;
import fast.junk.cleaner.events.TempUnitChangedEvent;
import fast.junk.cleaner.model.MemoryState;
import fast.junk.cleaner.model.CpuTemperatureEvent;
import fast.junk.cleaner.prefs.SettingsStore;
import fast.junk.cleaner.services.MonitorService;
import fast.junk.cleaner.services.Service1;
import fast.junk.cleaner.tags.ConfContainerHolderSingleton;
import fast.junk.cleaner.tags.TagManagerInitializer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowTrafficStats;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    /**
     * One hour in milliseconds, 3,600,000, used both to shift recorded times and to compare config
     * intervals.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    private ServiceController<MonitorService> service;
    private SettingsStore store;

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        store = new SettingsStore(app());
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        TestDevice.reset();
    }

    private MonitorService startService() {
        // Takes the intent that application startup queued, and fails if the next queued service
        // is not MonitorService.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(MonitorService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(MonitorService.class, started).create();
        return service.get();
    }

    private static void useMemory(int percent) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 1000;
        // For percent 90, availMem is 100 of 1000, so 900 bytes, or 90 %, are in use.
        info.availMem = 1000 - percent * 10;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on type itself, not inherited ones. Passing
        // a null owner reads a static field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static Map<String, String> lastHit() throws Exception {
        List<Map<String, String>> hits = ((Tracker) field(null, AnalyticsTracker.class, "tracker")).sentHits;
        // The newest hit is last; if no hit was sent, get(-1) throws IndexOutOfBoundsException.
        return hits.get(hits.size() - 1);
    }

    private static View applied(Notification notification) {
        // Inflates the notification's RemoteViews under a throwaway FrameLayout so its texts and
        // icons can be read like normal views.
        return notification.contentView.apply(app(), new FrameLayout(app()));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int icon(View root, int id) {
        // Reads the resource id that the ImageView's drawable was created from, as recorded by its
        // shadow.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void appStartSetsUpServicesSdksAndFirstLaunch() throws Exception {
        startService();
        // The first launch time is recorded and notifications start enabled, both on startup.
        assertTrue(store.getFirstLaunch() > 0);
        assertTrue(store.isNotificationEnabled());
        assertEquals("YOUR_APPSFLYER_DEV_KEY", AppsFlyerLib.getInstance().devKey);
        assertEquals("fast.junk.cleaner",
                MobVistaSDKFactory.getMobVistaSDK().configuration.get("applicationID"));
        // Showing the app wall is expected to start a wall with the configured unit id, which is
        // read back from MvWallHandler.lastStartedWall.
        MobVistaAds.showAppWall(app(), 1, 2);
        assertEquals("YOUR_MOBVISTA_APPWALL_UNIT_ID", MvWallHandler.lastStartedWall.get("unit_id"));

        DaemonClient daemon = (DaemonClient) field(app(), JunkCleanerApp.class, "daemon");
        assertEquals("fast.junk.cleaner:process1", daemon.configurations.persistentConfig.processName);
        assertEquals(Service1.class.getName(), daemon.configurations.persistentConfig.serviceName);
        // The daemon's persistent process name matches the process the package manager reports for
        // Service1.
        assertEquals("fast.junk.cleaner:process1",
                app().getPackageManager().getServiceInfo(new ComponentName(app(), Service1.class), 0).processName);

        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestDevice.runFor(100);
        // Boot completed restarts MonitorService. Power connected sends it the connection-changed
        // action with extra_connected set to true.
        assertEquals(MonitorService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        TestDevice.runFor(100);
        Intent power = shadowOf(app()).getNextStartedService();
        assertEquals("MonitorService:action_connection_changed", power.getAction());
        assertTrue(power.getBooleanExtra("extra_connected", false));
    }

    @Test
    public void batteryNotificationShowsLevelAndTemperatureInTheChosenUnit() {
        MonitorService monitor = startService();
        app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 385));
        TestDevice.runFor(100);
        // The battery notification is posted in the foreground with id 4130.
        assertEquals(4130, shadowOf(monitor).getLastForegroundNotificationId());
        View shown = applied(shadowOf(monitor).getLastForegroundNotification());
        assertEquals("80%", text(shown, R.id.battery_level_text));
        // A temperature of 385 is in tenths of a degree and is expected as 38.0℃, so the tenth is
        // dropped. A level of 80 on a scale of 100 gives 80% and the ic_battery_70 icon.
        assertEquals("38.0℃", text(shown, R.id.temperature_text));
        assertEquals(R.mipmap.ic_battery_70, icon(shown, R.id.battery_level));
        assertEquals(R.mipmap.ic_temperature_high, icon(shown, R.id.temperature));
        shown.findViewById(R.id.btn_cooler).performClick();
        Intent cooler = shadowOf(app()).getNextStartedActivity();
        assertEquals(CoolerActivity.class.getName(), cooler.getComponent().getClassName());
        assertEquals("Notification", cooler.getStringExtra("entry_point"));

        app().getSharedPreferences("settings", 0).edit().putString("temp_unit", "℉").commit();
        EventBus.getDefault().post(new TempUnitChangedEvent());
        // The preference change is picked up when TempUnitChangedEvent is posted, and the same 38
        // degrees become 38 × 1.8 + 32 = 100.4 ℉.
        assertEquals("100.4℉", text(applied(shadowOf(monitor).getLastForegroundNotification()), R.id.temperature_text));

        app().getSharedPreferences("settings", 0).edit().putBoolean("enable_notification", false).commit();
        EventBus.getDefault().post(new NotificationSettingChangedEvent());
        // Turning the notification setting off and posting the change event ends the foreground
        // state.
        assertTrue(shadowOf(monitor).isForegroundStopped());
    }

    @Test
    public void boostNotificationAfterTwelveHoursIsPostedOnlyWhileNotificationsAreOff() {
        useMemory(90);
        startService();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // While the foreground notification is enabled, a start command posts no notification with
        // id 0.
        service.startCommand(0, 1);
        assertNull(shadowOf(manager).getNotification(0));

        app().getSharedPreferences("settings", 0).edit().putBoolean("enable_notification", false).commit();
        // With notifications off, the same command posts notification 0 carrying the memory use
        // set by useMemory(90).
        service.startCommand(0, 2);
        assertEquals("90% RAM used. Tap to boost your phone.",
                text(applied(shadowOf(manager).getNotification(0)), R.id.message));
    }

    /** Moves a recorded time back, as if it had happened that much earlier. */
    private void ago(String key, long millis) {
        SharedPreferences prefs = app().getSharedPreferences("settings", 0);
        // A missing key counts as 0, so the result then becomes negative. commit writes
        // synchronously, before the next event is posted.
        prefs.edit().putLong(key, prefs.getLong(key, 0) - millis).commit();
    }

    @Test
    public void memoryAndTemperatureAlertsKeepTheirIntervals() {
        startService();
        useMemory(85);
        // 85 % used is enough for a memory alert. The alert stamps both the memory alert time and
        // the shared notification time, within a second of each other.
        EventBus.getDefault().post(new MemoryState(TestDevice.memoryInfo()));
        long memoryAlert = store.getLastHighMemActiveTime();
        assertTrue(memoryAlert > 0);
        assertEquals(memoryAlert, store.getLastNotificationActiveTime(), 1000);

        // The hour after an alert holds off both alerts.
        EventBus.getDefault().post(new CpuTemperatureEvent(55));
        assertEquals(0, store.getLastHighTempActiveTime());
        // Moving the time back two hours clears the hold-off. The 49 reading then shows the
        // temperature threshold is above 49, and the 55 reading fires.
        ago("last_notification_active_time", 2 * HOUR);
        EventBus.getDefault().post(new CpuTemperatureEvent(49));
        assertEquals(0, store.getLastHighTempActiveTime());
        EventBus.getDefault().post(new CpuTemperatureEvent(55));
        assertTrue(store.getLastHighTempActiveTime() >= memoryAlert);

        // A memory alert also needs six hours since the last one.
        ago("last_notification_active_time", 2 * HOUR);
        ago("last_high_mem_active_time", 5 * HOUR);
        EventBus.getDefault().post(new MemoryState(TestDevice.memoryInfo()));
        // Five hours since the last memory alert is under six, so the time keeps its shifted value
        // and no alert is recorded.
        assertEquals(memoryAlert - 5 * HOUR, store.getLastHighMemActiveTime());
        ago("last_high_mem_active_time", 2 * HOUR);
        EventBus.getDefault().post(new MemoryState(TestDevice.memoryInfo()));
        // Seven hours in total passes the six-hour gap, so a new alert time is stamped.
        assertTrue(store.getLastHighMemActiveTime() >= memoryAlert);
    }

    @Test
    public void autoBoostTriggersThroughTheContainerAndIsCountedOnUnlock() {
        useMemory(90);
        SharedPreferences prefs = app().getSharedPreferences("settings", 0);
        long start = store.getFirstLaunch();
        // Moving first launch and the day spot two days back passes the 24-hour enable delay from
        // the container and starts a new day for the count.
        prefs.edit().putLong("first_launch", start - 2 * 24 * HOUR).putLong("last_day_spot", start - 2 * 24 * HOUR).commit();
        startService();
        // The trigger is set asynchronously, so the test waits for it instead of checking at once.
        assertTrue(TestDevice.waitFor(store::isAutoBoostTrigger));
        // After the trigger, the Tag Manager data layer holds the package name.
        assertEquals("fast.junk.cleaner", TagManager.getInstance(app()).getDataLayer().get("pkg_name"));
        assertTrue(store.getLastDaySpot() >= start);

        app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        TestDevice.runFor(100);
        // Unlocking consumes the trigger, counts one boost, stamps the boost time and starts
        // FastBoostActivity with the "Auto Boost" entry point.
        assertFalse(store.isAutoBoostTrigger());
        assertEquals(1, store.getCurrentFastBoostCount());
        assertTrue(store.getLastAutoBoostTime() >= start);
        Intent boost = shadowOf(app()).getNextStartedActivity();
        assertEquals(FastBoostActivity.class.getName(), boost.getComponent().getClassName());
        assertEquals("Auto Boost", boost.getStringExtra("entry_point"));

        // Within the interval nothing triggers, and at the daily maximum neither.
        TestDevice.runFor(5000);
        assertFalse(store.isAutoBoostTrigger());
        // With the count at the container's maximum of 4 and the last boost time at 0, only the
        // daily maximum can block the trigger.
        store.setCurrentFastBoostCount(4);
        store.setLastAutoBoostTime(0);
        TestDevice.runFor(5000);
        assertFalse(store.isAutoBoostTrigger());

        // A day later the count starts again.
        prefs.edit().putLong("last_day_spot", store.getLastDaySpot() - 25 * HOUR).commit();
        assertTrue(TestDevice.waitFor(store::isAutoBoostTrigger));
        assertEquals(0, store.getCurrentFastBoostCount());

        // An unlock at the daily maximum boosts nothing.
        store.setCurrentFastBoostCount(4);
        app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        TestDevice.runFor(100);
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(4, store.getCurrentFastBoostCount());
    }

    @Test
    public void remoteConfigComesFromTheContainerElseDefaults() throws Exception {
        // With a container holder present the values are two hours, 24 hours and 4. Without one,
        // the defaults checked below are one hour, one hour and 3.
        assertEquals(2 * HOUR, ConfContainerHolderSingleton.getAutoBoostInterval());
        assertEquals(24 * HOUR, ConfContainerHolderSingleton.getAutoBoostEnableDelay());
        assertEquals(4, ConfContainerHolderSingleton.getMaxAutoBoostCount());
        ConfContainerHolderSingleton.triggerRefresh();
        // &ec, &ea and &cd1 are the event category, event action and first custom dimension keys
        // of an analytics hit.
        Map<String, String> hit = lastHit();
        assertEquals("tag_manager", hit.get("&ec"));
        assertEquals("refresh", hit.get("&ea"));
        assertEquals("11011_1001_00", hit.get("&cd1"));

        ConfContainerHolderSingleton.setContainerHolder(null);
        assertEquals(HOUR, ConfContainerHolderSingleton.getAutoBoostInterval());
        assertEquals(HOUR, ConfContainerHolderSingleton.getAutoBoostEnableDelay());
        assertEquals(3, ConfContainerHolderSingleton.getMaxAutoBoostCount());
        TagManagerInitializer.init(app());
    }

    @Test
    public void resultNetworkCardShowsUploadAndDownloadSpeeds() {
        ShadowTrafficStats.setTotalTxBytes(1000);
        ShadowTrafficStats.setTotalRxBytes(5000);
        store.recordCoolerTime();
        CoolerActivity cooler = Robolectric.buildActivity(CoolerActivity.class).setup().get();
        // Traffic totals rise only after this 2500 ms step, so the following 1000 ms step holds
        // the whole increase.
        TestDevice.runFor(2500);
        ShadowTrafficStats.setTotalTxBytes(1000 + 2048);
        ShadowTrafficStats.setTotalRxBytes(5000 + 10240);
        TestDevice.runFor(1000);
        RecyclerView cards = cooler.findViewById(R.id.recycler_view);
        assertEquals("2 KB/s", text(cards, R.id.network_up));
        // Rises of 2048 and 10240 bytes over one second show as 2 KB/s and 10 KB/s, so a KB is
        // 1024 bytes here.
        assertEquals("10 KB/s", text(cards, R.id.network_down));
    }
}
