package fast.junk.cleaner.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import fast.junk.cleaner.model.MemoryState;
import fast.junk.cleaner.model.memory.MemoryScanner;

import org.greenrobot.eventbus.EventBus;

/**
 * While polling, posts a MemoryState with MemoryScanner's memory info every 5 seconds.
 */
public class MemoryInfoMonitor {
    private static final MemoryInfoMonitor instance = new MemoryInfoMonitor();
    private static final long POLL_INTERVAL = 5000;

    private Handler handler;
    private boolean polling;

    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            EventBus.getDefault().post(new MemoryState(MemoryScanner.instance.getMemoryInfo()));
            if (polling) {
                handler.postDelayed(this, POLL_INTERVAL);
            }
        }
    };

    public static MemoryInfoMonitor getInstance() {
        return instance;
    }

    public void init(Context context) {
        handler = new Handler(Looper.getMainLooper());
    }

    public void startPolling() {
        if (!polling) {
            polling = true;
            handler.post(pollTask);
        }
    }

    public void stopPolling() {
        polling = false;
        handler.removeCallbacks(pollTask);
    }
}
