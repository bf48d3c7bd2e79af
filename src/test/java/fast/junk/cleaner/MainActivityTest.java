/*
 * Checks the home screen's first card against fixed memory and storage figures, then checks that
 * its boost button starts the boost screen with the "Main" entry point. The shadow memory info and
 * StatFs stats are set before the activity is built, so the card reads them during setup.
 */
package fast.junk.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import fast.junk.cleaner.activities.BoostActivity;
import fast.junk.cleaner.activities.MainActivity;
import fast.junk.cleaner.cards.holders.MemStorageHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() {
        TestDevice.reset();
    }

    @Test
    public void homeShowsMemoryAndStorageAndBoostOpensBoostScreen() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof JunkCleanerApp);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = 4_000_000_000L;
        // 3,000,000,000 of 4,000,000,000 bytes used is 75 %, shown as 3.00 GB/4.00 GB, so a GB
        // here is 10^9 bytes.
        memoryInfo.availMem = 1_000_000_000L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        // 4096-byte blocks: 1000 in all, 400 available, so 60 % used.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 400);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Position 0 must already be bound after setup; otherwise this is null and the assertions
        // below throw.
        MemStorageHolder card = (MemStorageHolder) list.findViewHolderForAdapterPosition(0);

        assertEquals(75, card.memDash.getProgress());
        assertEquals("3.00 GB/4.00 GB", card.memDash.getDetailInfo());
        assertEquals(60, card.storageDash.getProgress());
        // 1000 × 4096 = 4,096,000 bytes in total and 600 × 4096 = 2,457,600 used, which read as
        // 4.10 MB and 2.46 MB at 10^6 bytes per MB.
        assertEquals("2.46 MB/4.10 MB", card.storageDash.getDetailInfo());

        card.boostButton.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BoostActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Main", started.getStringExtra("entry_point"));
    }
}
