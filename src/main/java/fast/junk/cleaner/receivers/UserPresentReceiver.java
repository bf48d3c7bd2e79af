/*
 * On unlock, launches FastBoostActivity once per pending auto-boost trigger, capped by the maximum
 * count from ConfContainerHolderSingleton. SettingsStore holds both the trigger flag and the
 * running count.
 */
package fast.junk.cleaner.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import fast.junk.cleaner.activities.FastBoostActivity;
import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.prefs.SettingsStore;
import fast.junk.cleaner.tags.ConfContainerHolderSingleton;

public class UserPresentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        SettingsStore prefs = new SettingsStore(context);
        boolean isTrigger = prefs.isAutoBoostTrigger();
        int currentAutoBoostCount = prefs.getCurrentFastBoostCount();
        int maxCountPerDay = ConfContainerHolderSingleton.getMaxAutoBoostCount();

        Log.d("UserPresentReceiver", "onReceive:" + action + ", trigger:" + isTrigger + ",currentAutoBoostCount:" + currentAutoBoostCount + ", maxCountPerDay:" + maxCountPerDay);
        // Needs both a set trigger and a count below the cap. For example, count 2 with cap 3
        // launches and stores 3, after which 3 < 3 fails.
        if (isTrigger && (currentAutoBoostCount < maxCountPerDay)) {
            // Cleared before the launch, so another unlock does nothing until the trigger is set
            // again.
            prefs.setAutoBoostTrigger(false);
            prefs.recordAutoBoostTime();
            prefs.setCurrentFastBoostCount(currentAutoBoostCount + 1);
            AnalyticsTracker.trackAutoBoost(currentAutoBoostCount + 1);
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's
            // non-activity context.
            context.startActivity(new Intent(context, FastBoostActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("entry_point", "Auto Boost"));
        }
    }
}
