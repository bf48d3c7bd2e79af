/*
 * Sends the launcher broadcast that adds a home-screen shortcut to FastBoostActivity, at most once
 * per install. SettingsStore's created flag is checked before the broadcast and set after it.
 * While the boost-charge setting is off nothing is sent, and a later init after it turns on sends
 * it then.
 */
package fast.junk.cleaner.util;

import android.content.Context;
import android.content.Intent;

import fast.junk.cleaner.R;
import fast.junk.cleaner.activities.FastBoostActivity;
import fast.junk.cleaner.prefs.SettingsStore;

/**
 * First-start work: creates the fast boost shortcut once while the boost-charge setting is on, the
 * same shortcut that SettingsFragment installs when the setting is switched on.
 */
public class AppInitHelper {
    private static final AppInitHelper instance = new AppInitHelper();

    public static AppInitHelper getInstance() {
        return instance;
    }

    public void init(Context context) {
        SettingsStore store = new SettingsStore(context);
        // Both checks must pass: the setting is on and the shortcut has not been recorded yet.
        if (store.isBoostChargeEnabled() && !store.isShortcutCreated()) {
            // Target of the shortcut. NEW_TASK is needed because the launcher starts it outside
            // this app's tasks, and CLEAR_TOP reuses an existing FastBoostActivity.
            Intent i = new Intent(context, FastBoostActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            i.setAction(Intent.ACTION_VIEW);

            Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, i);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.shortcut_name));
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_shortcut));
            // Asks launchers that honour this extra not to add a second icon with the same name.
            shortcutIntent.putExtra("duplicate", false);
            context.sendBroadcast(shortcutIntent);
            // Written only after sending, so later init calls skip the broadcast. BoostTest reads
            // this flag back.
            store.setShortcutCreated(true);
        }
    }
}
