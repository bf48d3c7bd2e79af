/*
 * Exercises the lock screen from two sides. A running MonitorService answers screen-on broadcasts
 * by starting ScreenLockActivity only while the setting is enabled. The lock screen's buttons open
 * other screens or switch the feature off. Every lock screen opened is kept in locks so tearDown
 * can pause it, which stops its clock timer before the service is destroyed and the device reset.
 */
package fast.junk.cleaner;

import static fast.junk.cleaner.TestDevice.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import fast.junk.cleaner.activities.BoostActivity;
import fast.junk.cleaner.activities.CoolerActivity;
import fast.junk.cleaner.activities.JunkCleanActivity;
import fast.junk.cleaner.activities.ScreenLockActivity;
import fast.junk.cleaner.prefs.SettingsStore;
import fast.junk.cleaner.services.MonitorService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ScreenLockTest {
    private ServiceController<MonitorService> service;
    private final List<ActivityController<ScreenLockActivity>> locks = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        // Takes the service intent queued when the application started, so this creates the
        // MonitorService the app itself asked for.
        service = Robolectric.buildService(MonitorService.class, shadowOf(app()).getNextStartedService()).create();
    }

    /** Its clock ticks on a timer thread until the screen pauses. */
    private ScreenLockActivity open(Intent intent) {
        ActivityController<ScreenLockActivity> lock = Robolectric.buildActivity(ScreenLockActivity.class, intent).setup();
        // Recorded so that tearDown pauses every opened screen, even when an assertion fails
        // partway.
        locks.add(lock);
        return lock.get();
    }

    @After
    public void tearDown() {
        for (ActivityController<ScreenLockActivity> lock : locks) {
            lock.pause();
        }
        service.destroy();
        TestDevice.reset();
    }

    private Intent screenOn() {
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        TestDevice.runFor(100);
        // Returns null when the broadcast started no activity, as happens while the setting is
        // off.
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void screenOnOpensTheLockScreenOnlyWhileItIsEnabled() {
        // The lock setting is off by default, so screen-on starts nothing.
        assertNull(screenOn());

        new SettingsStore(app()).setScreenLockEnabled(true);
        Intent started = screenOn();
        assertEquals(ScreenLockActivity.class.getName(), started.getComponent().getClassName());
        // The start comes from the service, not from an activity, and Android requires
        // FLAG_ACTIVITY_NEW_TASK to start an activity from such a context.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        ScreenLockActivity lock = open(started);
        TestDevice.runFor(1000);
        // After a second of ticking, the clock shows the current time as unpadded hours and
        // two-digit minutes, for example 9:05.
        assertEquals(new SimpleDateFormat("H:mm").format(new Date()),
                ((TextView) lock.findViewById(R.id.time)).getText().toString());
    }

    @Test
    public void lockScreenButtonsOpenTheirScreensAndTurnOffDisablesIt() {
        int[] buttons = {R.id.btn_clean, R.id.btn_boost, R.id.btn_cooler};
        Class<?>[] targets = {JunkCleanActivity.class, BoostActivity.class, CoolerActivity.class};
        // Each button gets a fresh lock screen, because a click finishes the screen it came from.
        for (int i = 0; i < buttons.length; i++) {
            ScreenLockActivity lock = open(null);
            lock.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(lock).getNextStartedActivity();
            assertEquals(targets[i].getName(), started.getComponent().getClassName());
            assertEquals("ScreenLock", started.getStringExtra("entry_point"));
            assertTrue(lock.isFinishing());
        }

        new SettingsStore(app()).setScreenLockEnabled(true);
        ScreenLockActivity lock = open(null);
        lock.findViewById(R.id.btn_more).performClick();
        TestDevice.runFor(100);
        // The more button shows a popup menu whose content view holds a ListView somewhere in its
        // tree, which findList locates.
        ListView items = findList(shadowOf(app()).getLatestPopupWindow().getContentView());
        assertEquals("Turn off", ((MenuItem) items.getAdapter().getItem(0)).getTitle().toString());
        // Clicking the Turn off item both clears the screen lock setting and finishes the lock
        // screen.
        items.performItemClick(items.getChildAt(0), 0, 0);
        TestDevice.runFor(100);
        assertFalse(new SettingsStore(app()).isScreenLockEnabled());
        assertTrue(lock.isFinishing());
    }

    private static ListView findList(View view) {
        // Depth-first search that returns the first ListView in child order, or null when the
        // subtree has none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            ListView list = findList(group.getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}
