package fast.junk.cleaner.manager;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import fast.junk.cleaner.model.NetworkSpeedEvent;
import fast.junk.cleaner.util.MemoryFormatter;

import org.greenrobot.eventbus.EventBus;

/**
 * While started, measures the device's upload and download speed from TrafficStats once a second
 * and posts them as NetworkSpeedEvent(upload, download).
 */
public class NetworkSpeedMonitor {
    private static final NetworkSpeedMonitor instance = new NetworkSpeedMonitor();
    private static final long INTERVAL = 1000;

    private Handler handler;
    private boolean running;
    private long lastTx;
    private long lastRx;
    private long lastTime;
    private String uploadText = formatSpeed(0);
    private String downloadText = formatSpeed(0);

    private final Runnable measureTask = new Runnable() {
        @Override
        public void run() {
            long tx = TrafficStats.getTotalTxBytes();
            long rx = TrafficStats.getTotalRxBytes();
            long now = SystemClock.elapsedRealtime();
            long elapsed = Math.max(1, now - lastTime);
            uploadText = formatSpeed(Math.max(0, tx - lastTx) * 1000 / elapsed);
            downloadText = formatSpeed(Math.max(0, rx - lastRx) * 1000 / elapsed);
            lastTx = tx;
            lastRx = rx;
            lastTime = now;
            EventBus.getDefault().post(new NetworkSpeedEvent(uploadText, downloadText));
            if (running) {
                handler.postDelayed(this, INTERVAL);
            }
        }
    };

    public static NetworkSpeedMonitor getInstance() {
        return instance;
    }

    private static String formatSpeed(long bytesPerSecond) {
        return MemoryFormatter.formatBytes(bytesPerSecond) + "/s";
    }

    public void init(Context context) {
        handler = new Handler(Looper.getMainLooper());
    }

    public void start() {
        if (!running) {
            running = true;
            lastTx = TrafficStats.getTotalTxBytes();
            lastRx = TrafficStats.getTotalRxBytes();
            lastTime = SystemClock.elapsedRealtime();
            handler.postDelayed(measureTask, INTERVAL);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(measureTask);
    }

    public String getUploadSpeedText() {
        return uploadText;
    }

    public String getDownloadSpeedText() {
        return downloadText;
    }
}
