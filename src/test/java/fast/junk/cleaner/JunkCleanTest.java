/*
 * Robolectric tests of junk cleaning on Robolectric's external storage. Each test creates files
 * and opens the screen, either from the home card or directly. The tests check which files are
 * deleted and the size shown. They also check that a scan finishing while the screen is stopped,
 * or a delete finishing while it is paused, still shows its result on return. The last test covers
 * the empty case and the smart-lock card.
 */
package fast.junk.cleaner;

import static fast.junk.cleaner.TestDevice.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import fast.junk.cleaner.activities.JunkCleanActivity;
import fast.junk.cleaner.activities.MainActivity;
import fast.junk.cleaner.prefs.SettingsStore;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class JunkCleanTest {

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
    }

    private static File create(String path, int bytes) throws IOException {
        // Writes the given number of zero bytes, creating any missing parent folders.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    private static JunkCleanActivity openFromHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestDevice.runFor(100);
        RecyclerView homeCards = home.findViewById(R.id.recycler_view);
        homeCards.getChildAt(0).findViewById(R.id.btn_clean).performClick();
        JunkCleanActivity clean = Robolectric.buildActivity(JunkCleanActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The result screen comes once the scan thread is done.
        assertTrue(TestDevice.waitFor(() -> clean.findViewById(R.id.saved_mem_size) != null));
        return clean;
    }

    /** The cleaning animation ends after 5 s of real time on the fragment's timer. */
    private static void waitForResult(TextView size) throws InterruptedException {
        // Up to 100 rounds, each moving the clock 200 ms and sleeping 100 ms of real time, about
        // 10 s at most. The loop stops as soon as the size text has scaled up to full size, and 3
        // more seconds follow.
        for (int i = 0; i < 100 && size.getScaleX() < 1; i++) {
            TestDevice.runFor(200);
            Thread.sleep(100);
        }
        TestDevice.runFor(3000);
    }

    @After
    public void tearDown() {
        TestDevice.reset();
    }

    @Test
    public void cleanDeletesTheJunkAndShowsItsSize() throws Exception {
        File log = create("Download/app.log", 1000);
        File tmp = create("tmp/upload.tmp", 2000);
        File apk = create("Download/game.apk", 3000);
        File cache = create("Android/data/com.example.chat/cache/thumb.bin", 4000);
        // The junk comes to 1000 + 2000 + 3000 + 4000 = 10000 bytes, shown as 10 KB. The 5000-byte
        // photo is not junk.
        File photo = create("Pictures/photo.jpg", 5000);

        JunkCleanActivity activity = openFromHome();
        TextView size = activity.findViewById(R.id.saved_mem_size);
        waitForResult(size);

        assertEquals("Cleaned 10 KB junks", size.getText().toString());
        assertFalse(log.exists() || tmp.exists() || apk.exists() || cache.exists());
        // Only the cache file is removed, and the app's folder two levels up stays.
        assertTrue(cache.getParentFile().getParentFile().exists());
        assertTrue(photo.exists());
        assertTrue(new SettingsStore(app()).getLastJunkCleanTime() > 0);
        // A finished clean raises the shared rate-us counter from 0 to 1.
        assertEquals(1, app().getSharedPreferences("rate_us", Context.MODE_PRIVATE).getInt("boost_or_clean_times", 0));
        RecyclerView cards = activity.findViewById(R.id.recycler_view);
        assertTrue(cards.getAdapter().getItemCount() > 1);
    }

    @Test
    public void aScanThatEndsWhileTheScreenIsAwayShowsOnReturn() throws Exception {
        File log = create("Download/app.log", 10000);
        ActivityController<JunkCleanActivity> controller;
        // The scan thread's result waits to enter the main queue until the screen is stopped.
        synchronized (Looper.getMainLooper().getQueue()) {
            controller = Robolectric.buildActivity(JunkCleanActivity.class).setup();
            controller.pause().saveInstanceState(new Bundle()).stop();
        }
        // Half a second later there is still no result screen and the file still exists, so
        // neither the scan result nor the delete has run while stopped.
        TestDevice.runFor(500);
        JunkCleanActivity activity = controller.get();
        assertNull(activity.findViewById(R.id.saved_mem_size));
        assertTrue(log.exists());

        // Restarting and resuming lets the held result through, and the delete then runs.
        controller.restart().resume();
        TextView size = activity.findViewById(R.id.saved_mem_size);
        waitForResult(size);
        assertEquals("Cleaned 10 KB junks", size.getText().toString());
        assertFalse(log.exists());
    }

    @Test
    public void aCleanThatEndsWhileTheScreenIsPausedShowsOnReturn() throws Exception {
        File log = create("Download/app.log", 10000);
        // Only create() runs here, so the callback is registered before any fragment resumes.
        ActivityController<JunkCleanActivity> controller = Robolectric.buildActivity(JunkCleanActivity.class).create();
        // The screen is paused as soon as the result screen is up, before the delete can end.
        controller.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager manager, Fragment fragment) {
                // Unregistering means only the first fragment resume pauses the screen, so the
                // later resume holds. Posting at the front of the queue runs the pause ahead of
                // anything already queued.
                manager.unregisterFragmentLifecycleCallbacks(this);
                new Handler(Looper.getMainLooper()).postAtFrontOfQueue(controller::pause);
            }
        }, false);
        controller.start().postCreate(null).resume().visible();
        // The delete still completes while the screen is paused, and the result is shown only
        // after resume.
        assertTrue(TestDevice.waitFor(() -> !log.exists()));
        TestDevice.runFor(500);

        controller.resume();
        TextView size = controller.get().findViewById(R.id.saved_mem_size);
        waitForResult(size);
        assertEquals("Cleaned 10 KB junks", size.getText().toString());
    }

    @Test
    public void nothingToCleanShowsTheResultAtOnceAndEnablingSmartLockRemovesItsCard() {
        JunkCleanActivity activity = openFromHome();
        TestDevice.runFor(3000);
        // With no files, the result is up within 3 s and shows 0 B without waitForResult.
        assertEquals("Cleaned 0 B junks", ((TextView) activity.<TextView>findViewById(R.id.saved_mem_size)).getText().toString());

        RecyclerView cards = activity.findViewById(R.id.recycler_view);
        int count = cards.getAdapter().getItemCount();
        // Position 1 holds view type 6, the smart lock card. Enabling screen lock from it removes
        // that card, so type 2 moves up into position 1.
        assertEquals(6, cards.getAdapter().getItemViewType(1));
        cards.getChildAt(1).findViewById(R.id.smart_button).performClick();
        assertTrue(new SettingsStore(app()).isScreenLockEnabled());
        assertEquals(count - 1, cards.getAdapter().getItemCount());
        assertEquals(2, cards.getAdapter().getItemViewType(1));
    }
}
