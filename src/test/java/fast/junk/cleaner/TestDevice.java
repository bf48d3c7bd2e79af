package fast.junk.cleaner;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Looper;
import android.os.Parcel;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the tests give the device: running processes (read by the library from /proc on a phone),
 * their memory, installed apps and a home screen. Registered in robolectric.properties.
 */
public final class TestDevice {
    static final List<AndroidAppProcess> running = new ArrayList<>();
    static final Map<Integer, Integer> pssByPid = new HashMap<>();

    @Implements(AndroidProcesses.class)
    public static class ShadowAndroidProcesses {
        @Implementation
        public static List<AndroidAppProcess> getRunningAppProcesses() {
            return new ArrayList<>(running);
        }
    }

    @Implements(ActivityManager.class)
    public static class ShadowProcessMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                Integer pss = pssByPid.get(pids[i]);
                infos[i].dalvikPss = pss == null ? 0 : pss;
            }
            return infos;
        }
    }

    private TestDevice() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static ActivityManager.MemoryInfo memoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) app().getSystemService(Application.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    /** A home screen app, which the scanner whitelists, and its running process. */
    static void addHomeScreen(String packageName, int pid, int uid) {
        ComponentName home = new ComponentName(packageName, packageName + ".Launcher");
        ShadowPackageManager packageManager = shadowOf(app().getPackageManager());
        packageManager.addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(home, filter);
        run(packageName, pid, uid, 1000);
    }

    static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** A running process as the library reports it, with its memory in KB. */
    static void run(String name, int pid, int uid, int pssKb) {
        Parcel parcel = Parcel.obtain();
        parcel.writeString(name);
        parcel.writeInt(pid);
        parcel.writeByte((byte) 0);
        parcel.writeInt(uid);
        parcel.setDataPosition(0);
        running.add(AndroidAppProcess.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        pssByPid.put(pid, pssKb);
    }

    /**
     * Forgets the processes, and the event bus with the screens and services that a test left
     * subscribed, which would otherwise receive the next test's events.
     */
    static void reset() {
        running.clear();
        pssByPid.clear();
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the app's threads have brought about the condition. */
    static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            runFor(50);
        }
        return condition.getAsBoolean();
    }

    /** Lets the app's threads work while the main looper's clock moves on by the given time. */
    static void runFor(long millis) {
        for (long done = 0; done < millis; done += 50) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }
}
