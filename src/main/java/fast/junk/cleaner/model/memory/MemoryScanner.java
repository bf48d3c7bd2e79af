/*
 * Scans running app processes, kills chosen ones, and runs a periodic memory check that may push
 * auto-boost analytics events. init must run first, since it sets the context, ActivityManager and
 * PackageManager that the rest of the class uses. startScan and startKill each run a worker thread
 * that reports to the caller's Handler through numbered messages. Starting a new worker cuts off
 * the previous one's reporting. startMonitor runs monitorTask on a HandlerThread, where the task
 * reschedules itself every 5 seconds until stopMonitor is called.
 */
package fast.junk.cleaner.model.memory;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.prefs.SettingsStore;
import fast.junk.cleaner.tags.ConfContainerHolderSingleton;
import fast.junk.cleaner.util.DeviceInfo;
import fast.junk.cleaner.util.Logger;
import fast.junk.cleaner.util.MemoryFormatter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 内存类
 */
public class MemoryScanner {

    /**
     * 单例
     */
    public static final MemoryScanner instance = new MemoryScanner();

    /**
     * activityManager用去kill后台进程
     */
    private ActivityManager activityManager;

    /**
     * 获取系统应用信息
     */
    private PackageManager packageManager;

    /**
     * 上下文
     */
    private Context appContext;

    /**
     * 处理线程
     */
    private ProcessScanThread scanThread;

    /**
     * 处理线程
     */
    private ProcessKillThread killThread;

    /**
     * MonitorThread
     * 5秒触发一次
     */
    private MonitorThread monitorThread;

    /**
     * MonitorThread持有的handler，见Monitor runnable
     */
    private Handler monitorHandler;

    /**
     * Runs on the monitor thread. It acts only when auto boost is enabled, at least enableDelay ms
     * have passed since first launch, and the used percent reaches the threshold. It then resets
     * the daily count once a day, and pushes the trigger events when the interval has elapsed and
     * today's count is below the maximum.
     */
    private Runnable monitorTask = new Runnable() {

        @Override
        public void run() {
            int usingPercent = MemoryFormatter.percentUsedOf(getMemoryInfo());
            SettingsStore prefs = new SettingsStore(appContext);
            int percentShreshold = prefs.getAutoBoostMemThreshold();
            long timeTillFirstLaunch = System.currentTimeMillis() - prefs.getFirstLaunch();
            long enableDelay = ConfContainerHolderSingleton.getAutoBoostEnableDelay();
            Logger.logDebug("SEAN", "monitorTask usingPercent:" + usingPercent
                    + ", percentShreshold:" + percentShreshold
                    + ", timeTillFirstLaunch:" + timeTillFirstLaunch
                    + ", enableDelay:" + enableDelay);
            if (prefs.isAutoBoostEnabled()
                    && timeTillFirstLaunch >= enableDelay
                    && usingPercent >= percentShreshold) {
                AnalyticsTracker.trackAutoBoostEvent(">=" + percentShreshold);
                long timeTillLastDaySpot = System.currentTimeMillis() - prefs.getLastDaySpot();
                long msTillLastAutoBoost = System.currentTimeMillis() - prefs.getLastAutoBoostTime();
                // 24 * 3600000 is 86,400,000 ms, or one day. Once that long has passed since the
                // recorded day spot, the count is zeroed and a new day spot is stored.
                if (timeTillLastDaySpot >= 24 * 3600000) {
                    AnalyticsTracker.trackAutoBoostEvent("clear auto boost count");
                    prefs.setCurrentFastBoostCount(0);
                    prefs.recordDaySpot();
                }
                int currentAutoBoostCount = prefs.getCurrentFastBoostCount();
                int maxCountPerDay = ConfContainerHolderSingleton.getMaxAutoBoostCount();
                long autoBoostInterval = ConfContainerHolderSingleton.getAutoBoostInterval();
                Logger.logDebug("SEAN", "monitorTask msTillLastAutoBoost:" + msTillLastAutoBoost
                        + ", currentAutoBoostCount:" + currentAutoBoostCount
                        + ", maxCountPerDay:" + maxCountPerDay
                        + ", autoBoostInterval:" + autoBoostInterval);
                // Both limits come from the remote config holder. For example, with an interval of
                // 3,600,000 and the last boost 1,800,000 ms ago, nothing is pushed.
                if (msTillLastAutoBoost >= autoBoostInterval &&
                        currentAutoBoostCount < maxCountPerDay) {
                    AnalyticsTracker.trackAutoBoostEvent("trigger auto boost trigger");
                    // 发送自动boost触发的GTM事件
                    TagManager tm = TagManager.getInstance(appContext);
                    tm.getDataLayer().push(DataLayer.mapOf("event",
                            "AutoBoostTrigger",
                            "ms_till_last_auto_boost", msTillLastAutoBoost,
                            "pkg_name", appContext.getPackageName(),
                            "country_code", DeviceInfo.getCountryCode(appContext),
                            "cid", "11011_1001_00"));
                    // 每次自动boost触发时发送触达事件
                    tm.getDataLayer().push(DataLayer.mapOf("event",
                            "TestReachableTrigger",
                            "pkg_name", appContext.getPackageName(),
                            "country_code", DeviceInfo.getCountryCode(appContext),
                            "cid", "11011_1001_00"));
                    AnalyticsTracker.trackTestReachable("Send test trigger event 2");
                }
            }

            // The loop continues only while monitorHandler is set. stopMonitor clears it, so the
            // task stops rescheduling itself. It is read once, as stopMonitor may run meanwhile.
            Handler handler = monitorHandler;
            if (handler != null) {
                handler.postDelayed(monitorTask, 5000L);
            }
        }
    };

    /**
     * 构造函数
     */
    private MemoryScanner() {
    }

    /**
     * 获取包信息
     */
    private ApplicationInfo getAppInfo(String pkgName) {
        // Returns null when the lookup throws, for example for a package that is not installed.
        // The scan then skips that app.
        ApplicationInfo ai = null;
        try {
            ai = packageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
        } catch (Throwable ignored) {
        }
        return ai;
    }

    /**
     * 获取已经kill后台进程方法
     */
    private Method getKillMethod() {
        // Looks up killBackgroundProcesses by reflection and yields null if it cannot be found,
        // which makes killApp fall back to restartPackage.
        Method m = null;
        try {
            m = ActivityManager.class.getDeclaredMethod("killBackgroundProcesses", String.class);
        } catch (Exception ignored) {
        }
        return m;
    }

    /**
     * 获取内存当前使用信息，主要是当前可用内存
     */
    public ActivityManager.MemoryInfo getMemoryInfo() {
        // Requires init to have run first, since activityManager is set there.
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    /**
     * 初始化方法
     */
    public void init(Context ctx) {
        if (ctx == null) {
            throw new IllegalArgumentException("Context be null!");
        }
        // startScan and startKill treat a non-null appContext as proof that init has run.
        this.appContext = ctx.getApplicationContext();
        activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        packageManager = ctx.getPackageManager();
    }

    /**
     * 启动扫描
     */
    public void startScan(Handler handler) {
        if (handler == null) {
            throw new IllegalArgumentException("Handler be null!");
        }

        if (appContext == null) {
            throw new IllegalStateException("Model must be initialized before using! @see init(Context ctx)");
        }

        // A running scan is not stopped, only cut off from its Handler. Its later messages are
        // dropped while the new scan reports.
        if (scanThread != null) {
            scanThread.cancel();
            scanThread = null;
        }
        scanThread = new ProcessScanThread(handler);
        scanThread.start();
    }

    /**
     * 启动kill
     */
    public void startKill(List<AppProcessInfo> selectedApps, Handler handler) {
        if (handler == null) {
            throw new IllegalArgumentException("Handler be null!");
        }

        if (appContext == null) {
            throw new IllegalStateException("Model must be initialized before using! @see init(Context ctx)");
        }

        // cancel waits for the old thread's lock, which is free only during its 50 ms pauses or
        // after it ends. The old thread keeps killing its list but sends no more messages.
        if (killThread != null) {
            killThread.cancel();
            killThread = null;
        }
        killThread = new ProcessKillThread(selectedApps, handler);
        killThread.start();
    }

    /**
     * 杀死app
     */
    public void killApp(String packageName) {
        // Failures of either call are logged, not thrown, so a kill loop goes on to the next app.
        Method m = getKillMethod();
        try {
            if (m != null) {
                m.invoke(activityManager, packageName);
            } else {
                activityManager.restartPackage(packageName);
            }
        } catch (Exception e) {
            Log.e("MemoryScanner", "failed to kill " + packageName, e);
        }
    }

    /**
     * 自动触发逻辑
     */
    public void startMonitor() {
        // The null check means repeated calls start only one monitor loop. getLooper waits until
        // the new thread's Looper is ready, and monitorTask then runs off the main thread.
        if (monitorThread == null) {
            monitorThread = new MonitorThread();
            monitorThread.start();
            monitorHandler = new Handler(monitorThread.getLooper());
            monitorHandler.post(monitorTask);
        }
    }

    /**
     * 停止监控
     */
    public void stopMonitor() {
        if (monitorThread != null) {
            // Quitting ends the thread's Looper. Removing pending callbacks and clearing
            // monitorHandler also stop monitorTask from posting itself again.
            monitorThread.quit();
            monitorThread = null;

            if (monitorHandler != null) {
                monitorHandler.removeCallbacks(monitorTask);
                monitorHandler = null;
            }
        }
    }

    /**
     * 扫描进程
     */
    private final class ProcessScanThread extends Thread {

        /**
         * Set to null by cancel. Every message is sent inside a block locked on this thread
         * object, so no message goes out after cancel returns.
         */
        private Handler handler;

        public ProcessScanThread(Handler handler) {
            this.handler = handler;
        }

        /**
         * 线程不再工作
         */
        public void cancel() {
            synchronized (this) {
                handler = null;
            }
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // step1: 开始获取表格
            synchronized (this) {
                if (handler == null) {
                    return;
                }
                // Message 0 marks the scan start, 1 carries one AppProcessInfo as obj, and 2 marks
                // the end. Message 2 is also sent when the process list is null.
                handler.sendEmptyMessage(0);
            }
            // step2: 获取正在运行的app
            long startTime = System.currentTimeMillis();
            // A null result from the AndroidProcesses library ends the scan with only the finish
            // message.
            List<AndroidAppProcess> processes = AndroidProcesses.getRunningAppProcesses();
            Logger.logDebug("MemoryScanner", "getRunningAppProcesses cost:" + (System.currentTimeMillis() - startTime) + "ms");
            if (processes == null) {
                synchronized (this) {
                    if (handler != null) {
                        handler.sendEmptyMessage(2);
                        Log.d("MemoryScanner", "MSG_ON_GET_FINISHED");
                    }
                }
                return;
            }
            ProcessFilter pf = ProcessFilterHolder.instance;
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            // 将当前桌面应用的包名交给过滤器
            pf.addToWhitelist(packageManager.resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName);
            // Groups processes by uid, so processes that share a uid become one entry. A list is
            // created the first time a uid is seen and is put back after each add.
            SparseArray<List<AndroidAppProcess>> sparseArray = new SparseArray<List<AndroidAppProcess>>();
            for (int index = 0; index < processes.size(); index++) {
                AndroidAppProcess process = processes.get(index);
                int uid = process.uid;
                List<AndroidAppProcess> list = sparseArray.get(uid);
                if (list == null) {
                    list = new ArrayList<AndroidAppProcess>();
                }
                list.add(process);
                sparseArray.put(uid, list);
            }
            for (int index = 0; index < sparseArray.size(); index++) {
                int uid = sparseArray.keyAt(index);
                List<AndroidAppProcess> list = sparseArray.get(uid);
                Logger.logDebug("MemoryScanner", "app process group uid:" + uid + ", contain " + list.size() + " processes");
                // The first process in a group supplies the package name used for filtering and
                // the info lookup.
                AndroidAppProcess oneProcess = list.get(0);
                String packageName = oneProcess.getPackageName();
                // uids below 10000 belong to the system rather than to installed apps. The named
                // system processes, this app itself and whitelisted packages, including the
                // current home app, are also skipped.
                if (uid < 10000
                        || "system".equals(packageName)
                        || "com.android.phone".equals(packageName)
                        || "android.process.acore".equals(packageName)
                        || "android.process.media".equals(packageName)
                        || appContext.getPackageName().equals(packageName)
                        || pf.isWhitelisted(packageName)) {
                    continue;
                }
                ApplicationInfo ai = getAppInfo(packageName);
                if (ai == null) {
                    Logger.logInfo("MemoryScanner", "packageName :" + packageName + ", failed to get app info");
                    continue;
                }
                CharSequence label = ai.loadLabel(packageManager);
                String appName = (label != null) ? label.toString() : packageName;
                Drawable appIcon = ai.loadIcon(packageManager);
                int[] pids = new int[list.size()];
                for (int pidCount = 0; pidCount < list.size(); pidCount++) {
                    AndroidAppProcess process = list.get(pidCount);
                    Logger.logDebug("MemoryScanner", "sub process pkg:" + process.getPackageName() + ", pid:" + process.pid);
                    pids[pidCount] = process.pid;
                }
                // getProcessMemoryInfo returns one entry per pid, and their total PSS in kilobytes
                // is summed. For example, an app with processes of 20,000 and 5,000 gets 25,000.
                android.os.Debug.MemoryInfo[] mi = activityManager.getProcessMemoryInfo(pids);
                int totalPss = 0;
                for (android.os.Debug.MemoryInfo m : mi) {
                    totalPss += m.getTotalPss();
                }

                Logger.logDebug("MemoryScanner", "xxxxx packageName:" + packageName + ", appName:" + appName + ", appIcon:" + appIcon);
                AppProcessInfo singleApp = new AppProcessInfo(pids, uid, packageName, appName, totalPss, appIcon);
                synchronized (this) {
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(1, singleApp));
                    }
                }
            }

            synchronized (this) {
                if (handler != null) {
                    handler.sendEmptyMessage(2);
                    Log.d("MemoryScanner", "MSG_ON_GET_FINISHED");
                }
            }
        }
    }

    /**
     * kill进程
     */
    private final class ProcessKillThread extends Thread {

        /**
         * Only entries with selected set are killed, but every entry counts toward the total.
         */
        private List<AppProcessInfo> appList;

        private Handler handler;

        public ProcessKillThread(List<AppProcessInfo> appList, Handler handler) {
            this.appList = appList;
            this.handler = handler;
        }

        /**
         * 线程不再工作
         */
        public void cancel() {
            synchronized (this) {
                // Blocks until run releases the lock, which happens during a 50 ms pause or after
                // run ends.
                handler = null;
            }
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // The run holds the lock on this, except in the pause after each kill, so a cancel()
            // from another thread takes effect between kills.
            synchronized (this) {
                // 3: 开始kill，4: 单个app kill完成，5: 全部完成
                if (handler != null) {
                    handler.sendEmptyMessage(3);
                }
                // With a null or empty list, only messages 3 and 5 are sent.
                if (appList != null && appList.size() > 0) {
                    // total sums every entry, selected or not, while remaining drops only the
                    // killed ones. For 100, 200 and 300 with 200 unselected, the messages carry
                    // total 600 with remaining 500, then 200.
                    int total = 0;
                    for (AppProcessInfo oneApp : appList) {
                        total += oneApp.totalPss;
                    }
                    int remaining = total;
                    for (AppProcessInfo appProcessInfo : appList) {
                        if (appProcessInfo.selected) {
                            instance.killApp(appProcessInfo.packageName);
                            remaining -= appProcessInfo.totalPss;
                            if (handler != null) {
                                // Message 4 carries total as arg1 and remaining as arg2.
                                handler.sendMessage(handler.obtainMessage(4, total, remaining));
                            }
                            try {
                                // Pauses 50 ms after each kill, letting go of the lock.
                                wait(50);
                            } catch (InterruptedException e1) {
                                // An interrupt during the pause is printed, and the loop carries
                                // on with the next app.
                                e1.printStackTrace();
                            }
                        }
                    }
                }
                if (handler != null) {
                    handler.sendEmptyMessage(5);
                }

            }
        }
    }

    /**
     * A HandlerThread at background priority whose Looper runs monitorTask.
     */
    private final class MonitorThread extends HandlerThread {

        public MonitorThread() {
            super("MonitorMemThread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        }
    }

}
