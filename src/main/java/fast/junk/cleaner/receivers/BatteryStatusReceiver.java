/*
 * Turns battery broadcasts into EventBus posts. A battery-changed broadcast is copied field by
 * field into a BatteryStatusEvent, logged and posted. Battery-low and battery-okay broadcasts post
 * empty BatteryLowEvent and BatteryOkayEvent objects. MonitorService registers this receiver at
 * runtime and subscribes to all three event types to refresh its notification.
 */
package fast.junk.cleaner.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

import fast.junk.cleaner.events.BatteryLowEvent;
import fast.junk.cleaner.events.BatteryOkayEvent;
import fast.junk.cleaner.model.BatteryStatusEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Battery Status Receiver
 */
public class BatteryStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if(action.equals(Intent.ACTION_BATTERY_CHANGED))
        {
            BatteryStatusEvent event = new BatteryStatusEvent();
            // Missing extras get defaults: level and scale are both 100, so a broadcast without
            // them reads as full. Level is relative to scale, e.g. 45 of 100.
            event.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
            event.scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            event.plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            event.health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
            event.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            // Temperature is kept raw in tenths of a degree, e.g. 312 for 31.2 degrees.
            event.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            event.voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            event.present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true);
            // Technology has no default and is null when the extra is absent.
            event.technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
            // Stamped with wall-clock milliseconds at receipt, not at the time the broadcast was
            // sent.
            event.timestamp = System.currentTimeMillis();

            Log.d("BatteryStatusReceiver", "level=" + event.level +
                    ", scale=" + event.scale + ", plugged=" + event.plugged + ", health=" + event.health +
                    ", status=" + event.status + ", temperature=" + event.temperature + ", voltage=" + event.voltage +
                    ", present=" + event.present + ", technology=" + event.technology);

            EventBus.getDefault().post(event);

        }
        else if(action.equals(Intent.ACTION_BATTERY_LOW))
        {
            EventBus.getDefault().post(new BatteryLowEvent());
        }
        else if(action.equals(Intent.ACTION_BATTERY_OKAY))
        {
            EventBus.getDefault().post(new BatteryOkayEvent());
        }
    }
}
