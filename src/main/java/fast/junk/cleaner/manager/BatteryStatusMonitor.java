package fast.junk.cleaner.manager;

import android.content.Context;

import fast.junk.cleaner.model.BatteryStatusEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Keeps the last BatteryStatusEvent that BatteryStatusReceiver posted. Its priority puts it ahead
 * of the other subscribers, so they read the new status from here.
 */
public class BatteryStatusMonitor {
    private static final BatteryStatusMonitor instance = new BatteryStatusMonitor();

    private BatteryStatusEvent lastStatus;

    public static BatteryStatusMonitor getInstance() {
        return instance;
    }

    public void init(Context context) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(priority = 1)
    public void onEvent(BatteryStatusEvent event) {
        lastStatus = event;
    }

    /**
     * Level over scale in percent, 0 before the first status.
     */
    public int getPercent() {
        BatteryStatusEvent status = lastStatus;
        return status == null || status.scale <= 0 ? 0 : status.level * 100 / status.scale;
    }

    /**
     * The battery temperature in tenths of a degree Celsius, 0 before the first status.
     */
    public int getTemperature() {
        BatteryStatusEvent status = lastStatus;
        return status == null ? 0 : status.temperature;
    }
}
