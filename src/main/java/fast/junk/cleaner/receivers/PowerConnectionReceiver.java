package fast.junk.cleaner.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import fast.junk.cleaner.model.PowerConnectionEvent;
import fast.junk.cleaner.services.MonitorService;

import org.greenrobot.eventbus.EventBus;

/**
 * Power Connection Receiver
 */
public class PowerConnectionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        Log.d("PowerConnectionReceiver", "PowerConnectionReceiver receive:" + action);
        // Each change goes out two ways. A service start refreshes the battery notification, and a
        // PowerConnectionEvent posts true when connected.
        if(action.equals(Intent.ACTION_POWER_CONNECTED))
        {
            MonitorService.sendPowerConnectionState(context, true);
            EventBus.getDefault().post(new PowerConnectionEvent(true));
        }
        else if(action.equals(Intent.ACTION_POWER_DISCONNECTED))
        {
            MonitorService.sendPowerConnectionState(context, false);
            EventBus.getDefault().post(new PowerConnectionEvent(false));
        }
    }
}
