/*
 * Exercises the settings screen opened from the home menu, the about screen and the rate-us
 * dialog. A MonitorService runs throughout so the notification setting has a foreground
 * notification to stop. Settings rows are found by their visible title among the RecyclerView's
 * laid-out children. Shortcut changes are checked through the launcher broadcasts the app sends,
 * searched newest first. Preferences live in SettingsStore and in the "rate_us" SharedPreferences,
 * which the tests read directly.
 */
package fast.junk.cleaner;

import static fast.junk.cleaner.TestDevice.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.support.v7.preference.ListPreference;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fast.junk.cleaner.activities.AboutUsActivity;
import fast.junk.cleaner.activities.FastBoostActivity;
import fast.junk.cleaner.activities.MainActivity;
import fast.junk.cleaner.activities.SettingsActivity;
import fast.junk.cleaner.cooler.SettingsFragment;
import fast.junk.cleaner.prefs.SettingsStore;
import fast.junk.cleaner.services.MonitorService;
import fast.junk.cleaner.util.RateUsDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** A tall screen, so every settings row is laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SettingsTest {
    private ServiceController<MonitorService> service;

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        service = Robolectric.buildService(MonitorService.class, shadowOf(app()).getNextStartedService()).create();
    }

    @After
    public void tearDown() {
        service.destroy();
        TestDevice.reset();
    }

    private static View row(RecyclerView list, String title) {
        // getChildCount counts only the rows the RecyclerView has laid out, not every preference.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView titleView = list.getChildAt(i).findViewById(android.R.id.title);
            if (titleView != null && title.equals(titleView.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // A missing row fails the test with its title rather than with a NullPointerException.
        throw new AssertionError("no row " + title);
    }

    private static Intent lastBroadcast(String action) {
        List<Intent> broadcasts = shadowOf(app()).getBroadcastIntents();
        // Walks backwards so the newest broadcast with the action wins, and returns null when none
        // was sent.
        for (int i = broadcasts.size() - 1; i >= 0; i--) {
            if (action.equals(broadcasts.get(i).getAction())) {
                return broadcasts.get(i);
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsFromTheHomeMenuApplyEachSetting() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The settings menu item starts SettingsActivity, and the screen is built from the intent
        // taken from the home activity's shadow.
        shadowOf(home).clickMenuItem(R.id.action_settings);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        TestDevice.runFor(200);
        SettingsFragment fragment = (SettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_container);
        RecyclerView list = fragment.getListView();
        SettingsStore store = new SettingsStore(app());

        app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_TEMPERATURE, 300));
        TestDevice.runFor(100);
        // 4130 is the id of the foreground battery notification.
        assertEquals(4130, shadowOf(service.get()).getLastForegroundNotificationId());
        row(list, "Notification bar").performClick();
        TestDevice.runFor(100);
        // Each click flips a setting from its default: notification goes from on to off, smart
        // lock from off to on, and auto boost from on to off.
        assertFalse(store.isNotificationEnabled());
        assertTrue(shadowOf(service.get()).isForegroundStopped());

        row(list, "Smart lock").performClick();
        assertTrue(store.isScreenLockEnabled());
        row(list, "Auto boost").performClick();
        assertFalse(store.isAutoBoostEnabled());

        row(list, "Fast boost shortcut").performClick();
        assertFalse(store.isBoostChargeEnabled());
        // Turning the shortcut off broadcasts an uninstall whose shortcut intent targets
        // FastBoostActivity. Turning it back on broadcasts an install with an icon resource.
        Intent uninstall = lastBroadcast("com.android.launcher.action.UNINSTALL_SHORTCUT");
        assertEquals(FastBoostActivity.class.getName(),
                ((Intent) uninstall.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
        row(list, "Fast boost shortcut").performClick();
        Intent install = lastBroadcast("com.android.launcher.action.INSTALL_SHORTCUT");
        assertTrue(install.hasExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE));
        // The launcher finds the shortcut to remove by its intent, flags included.
        assertEquals(((Intent) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).toUri(0),
                ((Intent) uninstall.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).toUri(0));

        assertEquals("℃", text(row(list, "Temperature unit"), R.id.value));
        ((ListPreference) fragment.findPreference("temp_unit")).setValue("℉");
        TestDevice.runFor(100);
        assertEquals("℉", store.getTempUnit());
        assertEquals("℉", text(row(list, "Temperature unit"), R.id.value));
        // The settings row shows the version with a v prefix, while the about screen shows 1.2.5
        // without it.
        assertEquals("v1.2.5", text(row(list, "Version"), R.id.value));

        row(list, "Feedback").performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Feedback starts a chooser wrapping an ACTION_SENDTO mail intent, whose scheme-specific
        // part is the mail address.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("feedback@example.com", mail.getData().getSchemeSpecificPart());

        row(list, "About us").performClick();
        assertEquals(AboutUsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        row(list, "Rate us").performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aboutUsShowsTheVersionAndOpensTheTerms() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("1.2.5", text(about.getWindow().getDecorView(), R.id.version_text));
        about.findViewById(R.id.terms).performClick();
        Intent view = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The terms link opens the term_link string with ACTION_VIEW, and the home button finishes
        // the activity.
        assertEquals(app().getString(R.string.term_link), view.getDataString());
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    private static Dialog rate(MainActivity activity, int stars) {
        RateUsDialog.getInstance().showDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup bar = dialog.findViewById(R.id.ratingBar);
        // Star n is the child at index n - 1 of the rating bar, so stars must lie between 1 and
        // the bar's child count.
        bar.getChildAt(stars - 1).performClick();
        return dialog;
    }

    @Test
    public void rateUsShowsAfterThreeOpensAndLeadsToFeedbackOrTheStore() {
        for (int open = 1; open <= 2; open++) {
            Robolectric.buildActivity(MainActivity.class).setup();
            // The first two opens show no dialog; only the third shows it.
            assertNull(ShadowDialog.getLatestDialog());
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        shown.dismiss();
        TestDevice.runFor(100);
        // Dismissing resets the open counter to 0; a -1 here would mean the key was never written.
        assertEquals(0, app().getSharedPreferences("rate_us", Context.MODE_PRIVATE).getInt("open_app_times", -1));

        Dialog fourStars = rate(activity, 4);
        TextView positive = fourStars.findViewById(R.id.postive_button);
        assertEquals("Feedback", positive.getText().toString());
        positive.performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@example.com", mail.getData().getSchemeSpecificPart());
        // Four stars offer Feedback, which sends the mail through a chooser and stores
        // not_show_again as true.
        assertTrue(app().getSharedPreferences("rate_us", Context.MODE_PRIVATE).getBoolean("not_show_again", false));

        Dialog fiveStars = rate(activity, 5);
        positive = fiveStars.findViewById(R.id.postive_button);
        assertEquals("Rate us", positive.getText().toString());
        positive.performClick();
        // Five stars offer Rate us, which opens the package's store page through a market URI.
        assertEquals("market://details?id=fast.junk.cleaner", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
