/*
 * Preference screen backed by the SharedPreferences file named settings and filled from
 * R.xml.settings. Clicks on the rate-us, feedback and about keys are handled and consumed here,
 * and any other click goes to the superclass. Between onResume and onPause the fragment listens
 * for preference changes and turns them into EventBus posts, analytics calls or launcher shortcut
 * broadcasts. The divider overrides force a transparent, zero-height divider whatever value is
 * passed.
 */
package fast.junk.cleaner.cooler;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import fast.junk.cleaner.R;
import fast.junk.cleaner.activities.AboutUsActivity;
import fast.junk.cleaner.activities.FastBoostActivity;
import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.events.NotificationSettingChangedEvent;
import fast.junk.cleaner.events.TempUnitChangedEvent;
import fast.junk.cleaner.util.RateUsDialog;

import org.greenrobot.eventbus.EventBus;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener{

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The file name must be set before addPreferencesFromResource, so the preferences read and
        // write the settings file instead of the default one.
        getPreferenceManager().setSharedPreferencesName("settings");
        addPreferencesFromResource(R.xml.settings);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with the register call in onResume, so change callbacks only arrive while the
        // fragment is in the foreground.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        String key = preference.getKey();

        // Preferences without a key skip straight to the default handling.
        if(key != null)
        {
            if (key.equals("key_rate_us")) {
                RateUsDialog.getInstance().showDialog(getActivity());

                return true;
            } else if (key.equals("key_feedback")) {
                // ACTION_SENDTO with a mailto URI narrows the chooser to apps that handle email;
                // the address comes from a string resource.
                Intent intent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", getResources().getString(R.string.email_us_addr), null));
                Intent chooser = Intent.createChooser(intent, getResources().getString(R.string.email_us_title));
                startActivity(chooser);

                return true;
            } else if (key.equals("key_about_us")) {
                startActivity(new Intent(getActivity(), AboutUsActivity.class));

                return true;
            }
        }

        return super.onPreferenceTreeClick(preference);

    }

    @Override
    public void onResume() {
        super.onResume();

        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The getBoolean defaults differ per key: true for notifications and boost charge, false
        // for screen lock. They apply only when the key has no stored value, for example after it
        // is removed.
        if (key.equals("enable_notification")) {
            boolean enable = sharedPreferences.getBoolean(key, true);

            // Posted on every change to this key, before analytics, whether notifications were
            // turned on or off.
            EventBus.getDefault().post(new NotificationSettingChangedEvent());

            if (enable) {
                AnalyticsTracker.trackEnableNotificationToggle("Setting");
            } else {
                AnalyticsTracker.trackDisableNotificationToggle("Setting");
            }
        } else if (key.equals("enable_screen_lock")) {
            boolean enable = sharedPreferences.getBoolean(key, false);

            if (enable) {
                AnalyticsTracker.trackEnableSmartLock("Setting");
            } else {
                AnalyticsTracker.trackDisableSmartLock("Setting");
            }
        } else if (key.equals("enable_boost_charge")) {
            boolean enableVal = sharedPreferences.getBoolean(key, true);

            // Turning this on broadcasts the launcher install-shortcut action with a
            // FastBoostActivity intent, a name and an icon; turning it off sends the uninstall
            // action with the same inner intent and name. The duplicate extra is false in both
            // cases.
            if (enableVal) {
                Intent i = new Intent(getContext(), FastBoostActivity.class);

                // NEW_TASK lets the shortcut start the activity from outside an existing task;
                // CLEAR_TOP and NO_ANIMATION shape how it opens.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                i.setAction(Intent.ACTION_VIEW);

                Intent shortcutIntent = new Intent();
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, i);
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getContext().getResources().getString(R.string.shortcut_name));
                Intent.ShortcutIconResource sir = Intent.ShortcutIconResource.fromContext(getContext(), R.mipmap.ic_shortcut);
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, sir);
                shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                shortcutIntent.putExtra("duplicate", false);
                getContext().sendBroadcast(shortcutIntent);

            } else {
                Intent i = new Intent(getContext(), FastBoostActivity.class);

                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                i.setAction(Intent.ACTION_VIEW);

                Intent shortcutIntent = new Intent();
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, i);
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getContext().getResources().getString(R.string.shortcut_name));
                shortcutIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
                shortcutIntent.putExtra("duplicate", false);
                getContext().sendBroadcast(shortcutIntent);
            }
        }
        else if (key.equals("temp_unit")) {
            // Posted with a no-argument event when the temperature unit preference changes.
            EventBus.getDefault().post(new TempUnitChangedEvent());
        }
    }

    @Override
    public void setDivider(Drawable divider) {
        // Ignores the argument and always passes a transparent drawable, so every call, including
        // ones from the superclass, gives an invisible divider.
        super.setDivider(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void setDividerHeight(int height) {
        // Likewise ignores the requested height and always uses 0.
        super.setDividerHeight(0);
    }
}
