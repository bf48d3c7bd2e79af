/*
 * Starts MonitorService on any broadcast it gets and logs the action; if the service is already
 * running, the platform only delivers another onStartCommand.
 */
package fast.junk.cleaner.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fast.junk.cleaner.util.Logger;
import fast.junk.cleaner.services.MonitorService;

public class StickyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logDebug("StickyReceiver", "action:" + intent.getAction());
        MonitorService.startMonitor(context);
    }
}
