/*
 * Robolectric tests of the boost flow on a device faked through TestDevice. The device has a home
 * launcher, the Maps and Chat apps with three processes between them, system_server and the app
 * itself. The tests drive BoostActivity and FastBoostActivity through scan, selection, kill and
 * result, and check that the rocket stops once the screen leaves. They also cover the first-start
 * shortcut and the auto boost trigger, and call MemoryScanner directly with a Handler that records
 * its message codes. Choreographer frames are paused, so the views move only as TestDevice.runFor
 * advances the clock.
 */
package fast.junk.cleaner;

import static fast.junk.cleaner.TestDevice.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import fast.junk.cleaner.activities.BoostActivity;
import fast.junk.cleaner.activities.FastBoostActivity;
import fast.junk.cleaner.model.memory.AppProcessInfo;
import fast.junk.cleaner.model.memory.MemoryScanner;
import fast.junk.cleaner.prefs.SettingsStore;
import fast.junk.cleaner.tags.ConfContainerHolderSingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BoostTest {

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        // Only Maps and Chat should be listed. The scan must leave out the launcher, system_server
        // with uid 1000 and the app's own package.
        TestDevice.addHomeScreen("com.example.home", 300, 10030);
        TestDevice.install("com.example.maps", "Maps");
        TestDevice.install("com.example.chat", "Chat");
        // Chat has the lower uid, so the scan reports it first.
        TestDevice.run("com.example.chat", 101, 10050, 20000);
        // Maps has two processes, main and :sync, that share uid 10060, so they form one row. The
        // last argument reads as kilobytes: 30000 + 12000 = 42000 for Maps and 20000 for Chat.
        TestDevice.run("com.example.maps", 102, 10060, 30000);
        TestDevice.run("com.example.maps:sync", 103, 10060, 12000);
        TestDevice.run("system_server", 104, 1000, 90000);
        TestDevice.run(app().getPackageName(), 105, 10070, 8000);
    }

    @After
    public void tearDown() {
        TestDevice.reset();
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void boostKillsTheSelectedAppsAndShowsTheFreedMemory() {
        Intent intent = new Intent(app(), BoostActivity.class).putExtra("entry_point", "Main");
        ActivityController<BoostActivity> controller = Robolectric.buildActivity(BoostActivity.class, intent).setup();
        BoostActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Waits for exactly two rows. They come back as Maps then Chat, which fits the larger
        // total first, 42000 against 20000.
        assertTrue(TestDevice.waitFor(() -> list.getChildCount() == 2));
        assertEquals(Arrays.asList("Maps", "Chat"), texts(list, R.id.title));
        assertEquals(Arrays.asList("2 processes running", "1 process running"), texts(list, R.id.sub_title));
        // A pause on the way keeps the freeable memory up to date.
        controller.pause().resume();
        ((CheckBox) list.getChildAt(1).findViewById(R.id.check_mark)).performClick();
        assertEquals("41MB\nFreeable", ((TextView) activity.findViewById(R.id.memory_scanning)).getText().toString());

        // Boost kills only the still-selected Maps, and the result reports the same 41 MB.
        activity.findViewById(R.id.btn_boost).performClick();
        assertTrue(TestDevice.waitFor(() -> activity.findViewById(R.id.memory_available) != null
                && "Freed 41 MB".equals(((TextView) activity.findViewById(R.id.memory_available)).getText().toString())));
        // The result screen swaps the list's adapter for cards, so the test waits until one is
        // set.
        assertTrue(TestDevice.waitFor(() -> activity.<RecyclerView>findViewById(R.id.recycler_view).getAdapter() != null));

        // The shadow activity manager holds the package it was last asked to kill, which must be
        // Maps because Chat was unchecked.
        assertEquals("com.example.maps", ((ShadowActivityManager) Shadow.extract(app().getSystemService(Context.ACTIVITY_SERVICE))).getBackgroundPackage());
        RecyclerView cards = activity.findViewById(R.id.recycler_view);
        assertTrue(cards.getAdapter().getItemCount() > 1);
        // A finished boost stores its time and raises the rate-us counter from 0 to 1.
        assertTrue(new SettingsStore(activity).getLastBoostTime() > 0);
        assertEquals(1, app().getSharedPreferences("rate_us", Context.MODE_PRIVATE).getInt("boost_or_clean_times", 0));

        View rocket = activity.findViewById(R.id.boost_rocket);
        // The rocket moves while the screen is up. After back and destroy it must stand still,
        // which proves the animation was stopped.
        assertFalse(staysStill(rocket));
        activity.onBackPressed();
        controller.pause().stop().destroy();
        assertTrue(staysStill(rocket));
    }

    /** Whether the view keeps its place while the clock moves on. */
    private static boolean staysStill(View view) {
        // Reads translationY four times, 150 ms of clock apart, covering 450 ms. A single distinct
        // value means nothing moved the view.
        Set<Float> positions = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            positions.add(view.getTranslationY());
            TestDevice.runFor(150);
        }
        return positions.size() == 1;
    }

    @Test
    public void leavingFastBoostBeforeTheResultStopsItsAnimation() {
        ActivityController<FastBoostActivity> controller = Robolectric.buildActivity(FastBoostActivity.class).setup();
        // One second in, the fast boost rocket is still in flight.
        TestDevice.runFor(1000);
        View rocket = controller.get().findViewById(R.id.boost_rocket);
        assertFalse(staysStill(rocket));
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        assertTrue(staysStill(rocket));
    }

    @Test
    public void fastBoostFromTheFirstStartShortcutShowsTheFreedMemory() {
        // AppInitHelper sent the shortcut broadcast at app start, and the last matching broadcast
        // wins. If none had been sent, shortcut would stay null and the next line would throw.
        Intent shortcut = null;
        for (Intent broadcast : shadowOf(app()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(broadcast.getAction())) {
                shortcut = broadcast.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            }
        }
        assertEquals(FastBoostActivity.class.getName(), shortcut.getComponent().getClassName());
        assertTrue(new SettingsStore(app()).isShortcutCreated());

        // Opens the activity with the shortcut's own intent, as a launcher would.
        FastBoostActivity activity = Robolectric.buildActivity(FastBoostActivity.class, shortcut).setup().get();
        TestDevice.runFor(4000);
        // After 4 s the message is not shown yet. All 62000 KB are freed, and 62000 / 1024 ≈ 60.5
        // shows as 61MB.
        assertFalse(activity.findViewById(R.id.boost_message_container).isShown());
        assertTrue(TestDevice.waitFor(() -> activity.findViewById(R.id.boost_message_container).isShown()));
        assertEquals("61MB of memory freed", ((TextView) activity.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void autoBoostTriggerPostponesTheNextAutoBoostByHalfAnInterval() {
        SettingsStore store = new SettingsStore(app());
        for (Class<? extends Activity> screen : Arrays.asList(BoostActivity.class, FastBoostActivity.class)) {
            store.setAutoBoostTrigger(true);
            // before and after bracket the setup, so the range check holds however long the setup
            // takes.
            long before = System.currentTimeMillis();
            Robolectric.buildActivity(screen).setup();
            long after = System.currentTimeMillis();
            assertFalse(store.isAutoBoostTrigger());
            long halfInterval = ConfContainerHolderSingleton.getAutoBoostInterval() / 2;
            assertTrue(store.getLastAutoBoostTime() >= before - halfInterval);
            assertTrue(store.getLastAutoBoostTime() <= after - halfInterval);
        }
    }

    /** Records what the scanner reports. */
    private static class Recorder extends Handler {
        final List<String> messages = new ArrayList<>();

        Recorder() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Code 4 carries two ints and is recorded as "4:arg1/arg2". Every other code is
            // recorded by its number alone.
            messages.add(msg.what == 4 ? "4:" + msg.arg1 + "/" + msg.arg2 : String.valueOf(msg.what));
        }
    }

    @Test
    public void killReportsTheTotalAndWhatRemainsAfterEachSelectedApp() {
        // The fifth argument is the memory: 100, 50 and 30, for a total of 180.
        AppProcessInfo a = new AppProcessInfo(new int[] {1}, 10001, "a", "A", 100, null);
        AppProcessInfo b = new AppProcessInfo(new int[] {2}, 10002, "b", "B", 50, null);
        AppProcessInfo c = new AppProcessInfo(new int[] {3}, 10003, "c", "C", 30, null);
        c.selected = false;
        Recorder recorder = new Recorder();
        MemoryScanner.instance.startKill(Arrays.asList(a, b, c), recorder);
        // The wait's result is not asserted. On a timeout, the partial message list fails the
        // check below.
        TestDevice.waitFor(() -> recorder.messages.size() == 4);
        // Code 3 opens and 5 closes. Each selected app adds a 4 carrying the total and what
        // remains: 180 - 100 = 80, then 80 - 50 = 30. The remaining 30 is unselected C, which is
        // never killed.
        assertEquals(Arrays.asList("3", "4:180/80", "4:180/30", "5"), recorder.messages);
    }

    @Test
    public void scanWithNoProcessesStillFinishes() {
        // The reset drops the processes from setUp, so the scan finds none yet still sends 0 and
        // then 2.
        TestDevice.reset();
        Recorder recorder = new Recorder();
        MemoryScanner.instance.startScan(recorder);
        TestDevice.waitFor(() -> recorder.messages.size() == 2);
        assertEquals(Arrays.asList("0", "2"), recorder.messages);
    }
}
