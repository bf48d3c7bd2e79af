/*
 * Reacts to screen broadcasts while the screen lock setting is on. Screen-on opens
 * ScreenLockActivity, and screen-off preloads ads for it through ScreenLockAdModel. The setting is
 * read from a fresh SettingsStore on each broadcast.
 */
package fast.junk.cleaner.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fast.junk.cleaner.activities.ScreenLockActivity;
import fast.junk.cleaner.manager.ScreenLockAdModel;
import fast.junk.cleaner.prefs.SettingsStore;
import fast.junk.cleaner.util.Logger;
import fast.junk.cleaner.tags.ConfContainerHolderSingleton;

public class ScreenStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        SettingsStore prefs = new SettingsStore(context);

        Logger.logDebug("ScreenStatusReceiver", "onReceive ScreenStatusReceiver:" + action + ",is screen Lock enabled:" + prefs.isScreenLockEnabled());
        if (action.equals(Intent.ACTION_SCREEN_ON)) {
            if (prefs.isScreenLockEnabled()) {
                ScreenLockActivity.start(context);
            }

        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {

            if (prefs.isScreenLockEnabled()) {
                // Uses the application context so the load is not tied to the receiver's
                // short-lived context.
                ScreenLockAdModel.getInstance().loadAds(context.getApplicationContext());
            }
        }

        // Runs for every broadcast received, whatever the action or setting.
        ConfContainerHolderSingleton.triggerRefresh();
    }
}
