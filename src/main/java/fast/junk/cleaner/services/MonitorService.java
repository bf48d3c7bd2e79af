/*
 * A long-running started service that owns the battery notification and watches device state.
 * onCreate registers for EventBus events and for battery, screen and unlock broadcasts, and starts
 * memory and background monitors that onDestroy stops again. Events from BatteryStatusReceiver
 * reach the onEvent handlers on the main thread, which rebuild the battery views and keep the
 * service in the foreground with that notification while the notification setting is on. Memory
 * and CPU temperature events are rate-limited through timestamps kept in SettingsStore. Each start
 * command may also post a separate boost notification after twelve idle hours.
 */
package fast.junk.cleaner.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.widget.RemoteViews;

import fast.junk.cleaner.R;
import fast.junk.cleaner.activities.BoostActivity;
import fast.junk.cleaner.activities.CoolerActivity;
import fast.junk.cleaner.activities.JunkCleanActivity;
import fast.junk.cleaner.activities.MainActivity;
import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.events.NotificationSettingChangedEvent;
import fast.junk.cleaner.events.BatteryLowEvent;
import fast.junk.cleaner.events.BatteryOkayEvent;
import fast.junk.cleaner.model.BatteryStatusEvent;
import fast.junk.cleaner.model.MemoryState;
import fast.junk.cleaner.model.CpuTemperatureEvent;
import fast.junk.cleaner.events.TempUnitChangedEvent;
import fast.junk.cleaner.model.memory.MemoryScanner;
import fast.junk.cleaner.manager.BackgroundTaskManager;
import fast.junk.cleaner.manager.BatteryStatusMonitor;
import fast.junk.cleaner.manager.MemoryInfoMonitor;
import fast.junk.cleaner.prefs.SettingsStore;
import fast.junk.cleaner.util.Logger;
import fast.junk.cleaner.util.MemoryFormatter;
import fast.junk.cleaner.util.TemperatureUtil;
import fast.junk.cleaner.receivers.BatteryStatusReceiver;
import fast.junk.cleaner.receivers.ScreenStatusReceiver;
import fast.junk.cleaner.receivers.UserPresentReceiver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MonitorService extends Service {
    /**
     * The four receivers below are registered in onCreate and each is unregistered once in
     * onDestroy; unregistering a receiver that was never registered would throw.
     */
    private BatteryStatusReceiver batteryReceiver;
    private ScreenStatusReceiver screenReceiver;
    private UserPresentReceiver userPresentReceiver;
    private BroadcastReceiver idleCleanReceiver;
    /**
     * Fetched lazily by whichever notification method runs first.
     */
    private NotificationManager nm;
    private NotificationCompat.Builder builder;
    /**
     * Built once, on the first updateBatteryNotification call, and reused afterwards; the
     * settings-changed handler also reposts it.
     */
    private Notification notification;
    /**
     * Layout of the battery notification; its battery and temperature views are rewritten on each
     * refresh.
     */
    private RemoteViews nv;
    /**
     * Created in onCreate but replaced with a fresh SettingsStore by the screen receiver and the
     * settings-changed handler, so later reads go through the newest instance.
     */
    private SettingsStore prefs;

    /**
     * Calling this while the service runs does not recreate it; it only triggers another
     * onStartCommand.
     */
    public static void startMonitor(Context context) {
        context.startService(new Intent(context, MonitorService.class));
    }

    /**
     * The action string here must match the one checked in onStartCommand, or the battery refresh
     * is skipped.
     */
    public static void sendPowerConnectionState(Context context, boolean isConnected) {
        Intent intent = new Intent(context, MonitorService.class);
        intent.setAction("MonitorService:action_connection_changed");
        intent.putExtra("extra_connected", isConnected);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Registers the @Subscribe methods below, all delivered on the main thread, so the
        // notification views are only touched from that thread.
        EventBus.getDefault().register(this);

        // Set before any start command or receiver can run, because the notification methods read
        // this field.
        prefs = new SettingsStore(getApplicationContext());

        batteryReceiver = new BatteryStatusReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        // Battery-changed is a sticky broadcast that only runtime-registered receivers get. The
        // current battery state is delivered on registration, so a first BatteryStatusEvent
        // follows soon after creation.
        registerReceiver(batteryReceiver, filter);

        Logger.logDebug("MonitorService", "onCreate()");

        screenReceiver = new ScreenStatusReceiver();
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen on and off are only delivered to receivers registered in code, so this
        // registration lasts exactly as long as the service.
        registerReceiver(screenReceiver, screenFilter);

        userPresentReceiver = new UserPresentReceiver();
        IntentFilter presentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        registerReceiver(userPresentReceiver, presentFilter);

        // A second, anonymous receiver listens to the same screen actions for junk-clean
        // reminders, independent of screenReceiver.
        IntentFilter i = new IntentFilter(Intent.ACTION_SCREEN_ON);
        i.addAction(Intent.ACTION_SCREEN_OFF);
        idleCleanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AnalyticsTracker.trackNotification("Screen Event", intent.getAction());
                // Overwrites the shared prefs field with a fresh store on each screen event.
                prefs = new SettingsStore(getApplicationContext());
                // Passes if the last clean is older than three days (259,200,000 ms, which fits in
                // an int), or if no clean is recorded (0) and the first launch is older than three
                // days. For example, a clean four days ago passes.
                if ((prefs.getLastJunkCleanTime() == 0 &&
                        System.currentTimeMillis() - prefs.getFirstLaunch() > 1000 * 60 * 60 * 24 * 3)
                        || (System.currentTimeMillis() - prefs.getLastJunkCleanTime() > 1000 * 60 * 60 * 24 * 3)) {
                    if (prefs.getLastJunkCleanTime() == 0) {
                        AnalyticsTracker.trackNotification("Screen Event", "launch reach 3 days");
                    } else {
                        AnalyticsTracker.trackNotification("Screen Event", "not clean junk reach 3 days");
                    }

                    // Tracks the junk-clean action, then records the day that this check reads on
                    // later events.
                    if (!prefs.isJunkCleanNotificationShownToday())
                    {
                        AnalyticsTracker.trackNotificationAction("junk clean");
                        prefs.recordJunkCleanNotificationDay();
                    }
                }
            }
        };
        registerReceiver(idleCleanReceiver, i);

        // BackgroundTaskManager, MemoryInfoMonitor and MemoryScanner are started here, and each is
        // stopped in onDestroy.
        BackgroundTaskManager.getInstance().start();

        MemoryInfoMonitor.getInstance().startPolling();

        com.appsflyer.j.a().a(getApplicationContext());

        MemoryScanner.instance.startMonitor();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(batteryReceiver);
        unregisterReceiver(screenReceiver);
        unregisterReceiver(userPresentReceiver);
        unregisterReceiver(idleCleanReceiver);
        BackgroundTaskManager.getInstance().stop();

        MemoryScanner.instance.stopMonitor();

        MemoryInfoMonitor.getInstance().stopPolling();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts the service after killing it, so the
        // action is guarded.
        final String action = (intent != null ? intent.getAction() : null);
        Logger.logDebug("MonitorService", "onStartCommand action:" + action);
        if (action != null) {
            if (action.equals("MonitorService:action_connection_changed")) {
                boolean isConnected = intent.getBooleanExtra("extra_connected", false);
                Log.d("MonitorService", "onStartCommand connected:" + isConnected);
                // Reads the current level and temperature from BatteryStatusMonitor rather than
                // from this intent.
                updateBatteryNotification();
            }
        }

        SettingsStore settings = new SettingsStore(this);

        long lastActiveTime = settings.getLastActiveTime();
        Logger.logDebug("MonitorService", "onStartCommand lastActive:" + lastActiveTime);
        // Twelve hours is 43,200,000 ms. A stored last active time of 0 always passes this check.
        if (System.currentTimeMillis() - lastActiveTime >= 1000 * 60 * 60 * 12) {

            updateBoostNotification();
        }
        // The base class decides how the service is restarted after its process is killed.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds the persistent notification on first use. Every call then rewrites its battery icon,
     * percentage and temperature, and puts the service in the foreground with it only while the
     * notification setting is on.
     */
    private void updateBatteryNotification() {
        if (notification == null) {

            if (nm == null) {
                nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }

            nv = new RemoteViews(getPackageName(), R.layout.notification_layout);

            Intent intentJunkClean = new Intent(this, JunkCleanActivity.class);
            intentJunkClean.putExtra("entry_point", "Notification");
            intentJunkClean.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // All four PendingIntents share request code 0 but target different activities, so
            // they stay distinct; FLAG_UPDATE_CURRENT refreshes their extras.
            PendingIntent pIntentJunkClean = PendingIntent.getActivity(this, 0, intentJunkClean, PendingIntent.FLAG_UPDATE_CURRENT);
            nv.setOnClickPendingIntent(R.id.btn_junk_clean, pIntentJunkClean);

            Intent intentBoost = new Intent(this, BoostActivity.class);
            intentBoost.putExtra("entry_point", "Notification");
            intentBoost.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pIntentBoost = PendingIntent.getActivity(this, 0, intentBoost, PendingIntent.FLAG_UPDATE_CURRENT);
            nv.setOnClickPendingIntent(R.id.btn_boost, pIntentBoost);

            Intent intentCooler = new Intent(this, CoolerActivity.class);
            intentCooler.putExtra("entry_point", "Notification");
            intentCooler.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pIntentCooler = PendingIntent.getActivity(this, 0, intentCooler, PendingIntent.FLAG_UPDATE_CURRENT);
            nv.setOnClickPendingIntent(R.id.btn_cooler, pIntentCooler);

            builder = new NotificationCompat.Builder(this);
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            // Ongoing and not auto-cancelled, so a tap does not dismiss it while it is the
            // foreground notification.
            builder.setAutoCancel(false);
            builder.setContent(nv);
            builder.setOngoing(true); // 设置为进行中通知
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                builder.setWhen(Long.MAX_VALUE);// 通知产生的时间，会在通知信息里显示，一般是系统获取到的时间
            } else {
                builder.setWhen(System.currentTimeMillis());
            }

            builder.setPriority(Notification.PRIORITY_MAX); // 设置该通知优先级

            notification = builder.build();
        }

        BatteryStatusMonitor batteryMonitor = BatteryStatusMonitor.getInstance();
        int level = batteryMonitor.getPercent();
        int iconId = 0;
        // Maps the level to an icon band. For example, 12 gives ic_battery_15 and 56 gives
        // ic_battery_70, while anything above 95 or below 0 gives ic_battery_100.
        if (level == 0) {
            iconId = R.mipmap.ic_battery_0;
        } else if (level > 0 && level <= 10) {
            iconId = R.mipmap.ic_battery_5;
        } else if (level > 10 && level <= 15) {
            iconId = R.mipmap.ic_battery_15;
        } else if (level > 15 && level <= 25) {
            iconId = R.mipmap.ic_battery_20;
        } else if (level > 25 && level <= 35) {
            iconId = R.mipmap.ic_battery_30;
        } else if (level > 35 && level <= 55) {
            iconId = R.mipmap.ic_battery_50;
        } else if (level > 55 && level <= 95) {
            iconId = R.mipmap.ic_battery_70;
        } else {
            iconId = R.mipmap.ic_battery_100;
        }
        nv.setImageViewResource(R.id.battery_level, iconId);
        String capacityText = getString(R.string.notification_capacity_percent_fmt, level);
        nv.setTextViewText(R.id.battery_level_text, capacityText);

        // reported in tenths of a degree
        int temp = batteryMonitor.getTemperature() / 10;
        int tempIcon = R.mipmap.ic_temperature_cool;
        // Compares whole degrees after integer division: 385 tenths gives 38 and the high icon,
        // while 379 gives 37 and stays cool.
        if (temp > 37) {
            tempIcon = R.mipmap.ic_temperature_high;
        }
        nv.setImageViewResource(R.id.temperature, tempIcon);
        nv.setTextViewText(R.id.temperature_text, TemperatureUtil.formatTemperature(this, temp));

        // The views are updated even when the setting is off, but only startForeground with ID
        // 4130 shows them. The settings handler uses the same ID, so it replaces this notification
        // instead of adding another.
        if(prefs.isNotificationEnabled()) {
            startForeground(4130, notification);
        }
    }

    /**
     * Reruns the whole battery refresh, so the temperature text is formatted again by
     * TemperatureUtil.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TempUnitChangedEvent event) {
        Log.d("MonitorService", "onEvent TempUnitChangeEvent");
        updateBatteryNotification();
    }

    /**
     * Low and okay battery broadcasts both just trigger a view refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BatteryLowEvent event) {
        Log.d("MonitorService", "onEvent batteryLow");
        updateBatteryNotification();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BatteryOkayEvent event) {
        Log.d("MonitorService", "onEvent batteryOkay");
        updateBatteryNotification();
    }

    /**
     * Toggles foreground state when the setting changes; stopForeground(true) also removes the
     * notification. Re-enabling reposts the stored notification under the same ID.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NotificationSettingChangedEvent event) {
        Log.d("MonitorService", "onEvent batteryCancel");
        prefs = new SettingsStore(getApplicationContext());
        if (prefs.isNotificationEnabled()) {
            startForeground(4130, notification);
        } else {
            stopForeground(true);
        }
    }

    /**
     * Each battery-changed broadcast ends up here through BatteryStatusReceiver. The refresh reads
     * BatteryStatusMonitor, not this event's fields.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BatteryStatusEvent event) {
        Log.d("MonitorService", "onEvent battery status changed");
        updateBatteryNotification();
    }

    /**
     * Rate-limits the high-memory path. Usage must be at least 80 percent, with no boost in the
     * last 30 minutes (or none recorded) and no notification in the last hour. Six hours must also
     * have passed since the last high-memory activation before the timestamps are reset.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MemoryState event) {
        Logger.logDebug("MonitorService", "OnGetMemUsage :" + MemoryFormatter.percentUsedOf(event.info));
        SettingsStore settings = new SettingsStore(this);
        long lastBoostTime = settings.getLastBoostTime();
        long lastNotificationTime = settings.getLastNotificationActiveTime();
        if (MemoryFormatter.percentUsedOf(event.info) >= 80) {
            AnalyticsTracker.trackNotification("memory over", "over 80%");
        }
        // Intervals in ms: 30 minutes is 1,800,000 and one hour is 3,600,000. For example, 85
        // percent used, a last boost 40 minutes ago and a last notification 2 hours ago passes.
        if (MemoryFormatter.percentUsedOf(event.info) >= 80 && (lastBoostTime == 0 || System.currentTimeMillis() - lastBoostTime > 1000 * 60 * 30)
                && System.currentTimeMillis() - lastNotificationTime > 1000 * 60 * 60) {

            long lastHighMemActiveTime = new SettingsStore(this).getLastHighMemActiveTime();
            Logger.logDebug("MonitorService", "OnGetMemUsage lastHighMemActiveTime:" + lastHighMemActiveTime);

            AnalyticsTracker.trackNotification("memory over", "reach 80%, boost interval, notification interval");

            // Six hours is 21,600,000 ms. Recording the activation and notification times here
            // makes the checks above fail for the next hour and the next six hours.
            if (System.currentTimeMillis() - lastHighMemActiveTime >= 1000 * 60 * 60 * 6) {
                settings.clearLastBoostTime();
                settings.recordHighMemActiveTime();
                settings.recordNotificationActiveTime();

                AnalyticsTracker.trackNotificationAction("memory over");
            }

        }
    }

    /**
     * Follows the same pattern for CPU temperature: at least 50 degrees, no cooling in 30 minutes
     * or none recorded, no notification in the last hour, then a four-hour gap (14,400,000 ms)
     * since the last high-temperature activation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CpuTemperatureEvent event) {
        Logger.logDebug("MonitorService", "OnGetCpuTemperature :" + event.temperature);
        SettingsStore settings = new SettingsStore(this);
        long lastCoolerTime = settings.getLastCoolerTime();
        // The notification timestamp is shared with the memory handler, so a memory alert also
        // holds off temperature alerts for an hour, and the reverse.
        long lastNotificationTime = settings.getLastNotificationActiveTime();
        if (event.temperature >= 50) {
            AnalyticsTracker.trackNotification("cpu temperature", "over 50");
        }
        if (event.temperature >= 50 && (lastCoolerTime == 0 || System.currentTimeMillis() - lastCoolerTime > 1000 * 60 * 30)
                && System.currentTimeMillis() - lastNotificationTime > 1000 * 60 * 60) {

            long lastTempActive = new SettingsStore(this).getLastHighTempActiveTime();
            Logger.logDebug("MonitorService", "OnGetCpuTemperature lastTempActive:" + lastTempActive);

            AnalyticsTracker.trackNotification("cpu temperature", "reach 50, cooler interval, notification interval");

            if (System.currentTimeMillis() - lastTempActive >= 1000 * 60 * 60 * 4) {
                settings.clearCoolerTime();
                settings.recordHighTempActiveTime();
                settings.recordNotificationActiveTime();

                handleTemperature((float) event.temperature);

                AnalyticsTracker.trackNotificationAction("cooler");
            }

        }
    }

    private void handleTemperature(final float temp) {
    }

    /**
     * Posts a tappable boost notification showing RAM usage, but only when the persistent
     * notification setting is off. It uses ID 0, so it sits beside the ID 4130 notification and
     * replaces any earlier boost notification.
     */
    private void updateBoostNotification() {
        if (prefs.isNotificationEnabled()) {
            return;
        }

        {
            if (nm == null) {
                nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }

            Logger.logDebug("MonitorService", "updateBoostNotification ...");

            // This local nv shadows the field, leaving the battery notification's views untouched.
            RemoteViews nv = new RemoteViews(getPackageName(), R.layout.notification_boost_layout);

            nv.setTextViewText(R.id.message, buildBoostMessage());

            Intent intentBoost = new Intent(this, BoostActivity.class);
            intentBoost.putExtra("entry_point", "BoostNotification");
            intentBoost.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pIntentBoost = PendingIntent.getActivity(this, 0, intentBoost, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setSmallIcon(R.mipmap.ic_notification_boost);
            // Auto-cancel removes it once tapped, unlike the ongoing battery notification.
            builder.setAutoCancel(true);
            builder.setContentIntent(pIntentBoost);
            builder.setContent(nv);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                builder.setWhen(Long.MAX_VALUE);// 通知产生的时间，会在通知信息里显示，一般是系统获取到的时间
            } else {
                builder.setWhen(System.currentTimeMillis());
            }

            builder.setPriority(Notification.PRIORITY_MAX); // 设置该通知优先级

            nm.notify(0, builder.build());
        }
    }

    /**
     * Builds the two-part message: the used-RAM percent in the critical style, then the boost hint
     * in the normal style. Each span covers exactly the text appended just before it.
     */
    private SpannableStringBuilder buildBoostMessage() {
        final TextAppearanceSpan normal = new TextAppearanceSpan(this, R.style.NotificationNormalInfo);
        final TextAppearanceSpan critical = new TextAppearanceSpan(this, R.style.NotificationCriticalInfo);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // p0 is 0 because the builder starts empty, and p1 marks where the first part ends; after
        // a 12-character percent string, both spans meet at 12.
        final int p0 = ssb.length();
        ActivityManager.MemoryInfo mi = MemoryScanner.instance.getMemoryInfo();
        ssb.append(getString(R.string.notification_ram_percent, MemoryFormatter.percentUsedOf(mi)));
        ssb.setSpan(critical, p0, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        final int p1 = ssb.length();
        ssb.append(getString(R.string.notification_boost_hint));
        ssb.setSpan(normal, p1, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return ssb;
    }

}
