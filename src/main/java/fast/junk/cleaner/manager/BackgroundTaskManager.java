package fast.junk.cleaner.manager;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import fast.junk.cleaner.model.CpuTemperatureEvent;
import fast.junk.cleaner.prefs.SettingsStore;
import fast.junk.cleaner.util.FileDoubleReader;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * While started, reads the CPU temperature from a thermal file every 3 seconds on its own thread
 * and posts it as a CpuTemperatureEvent in degrees Celsius.
 */
public class BackgroundTaskManager {
    private static final BackgroundTaskManager instance = new BackgroundTaskManager();
    private static final long READ_INTERVAL = 3000;
    /**
     * The usual thermal files, each holding millidegrees; the first readable one is remembered.
     */
    private static final String[] THERMAL_FILES = {
            "/sys/class/thermal/thermal_zone0/temp",
            "/sys/devices/virtual/thermal/thermal_zone0/temp",
            "/sys/class/thermal/thermal_zone1/temp",
            "/sys/devices/system/cpu/cpu0/cpufreq/cpu_temp",
            "/sys/class/hwmon/hwmon0/temp1_input"
    };

    private Context appContext;
    private HandlerThread thread;
    private volatile Handler handler;
    private volatile float temperature;

    private final Runnable readTask = new Runnable() {
        @Override
        public void run() {
            Double degrees = readCpuTemperature();
            if (degrees != null) {
                temperature = degrees.floatValue();
                EventBus.getDefault().post(new CpuTemperatureEvent(temperature));
            }
            Handler h = handler;
            if (h != null) {
                h.postDelayed(this, READ_INTERVAL);
            }
        }
    };

    public static BackgroundTaskManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public synchronized void start() {
        if (thread == null) {
            thread = new HandlerThread("CpuTemperature");
            thread.start();
            handler = new Handler(thread.getLooper());
            handler.post(readTask);
        }
    }

    public synchronized void stop() {
        if (thread != null) {
            handler = null;
            thread.quit();
            thread = null;
        }
    }

    /**
     * The last CPU temperature read, in degrees Celsius; 0 before the first reading.
     */
    public float getTemperature() {
        return temperature;
    }

    /**
     * Returns null when no thermal file can be found or read.
     */
    Double readCpuTemperature() {
        SettingsStore store = new SettingsStore(appContext);
        String path = store.getCpuTempPath();
        if (path == null) {
            for (String candidate : THERMAL_FILES) {
                if (new File(candidate).canRead()) {
                    path = candidate;
                    store.setCpuTempPath(path);
                    break;
                }
            }
        }
        if (path == null) {
            return null;
        }
        try {
            Double milliDegrees = FileDoubleReader.readDoubleFromFile(path);
            return milliDegrees == null ? null : milliDegrees / 1000;
        } catch (Exception e) {
            return null;
        }
    }
}
