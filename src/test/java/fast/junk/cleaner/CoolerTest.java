/*
 * Robolectric tests of CPU and battery temperature. The CPU temperature path setting points at a
 * temp file, and each test writes that file in millidegrees. The tests start MonitorService from
 * the intent the app sent and wait until BackgroundTaskManager reads the file. They then check the
 * home card, the cooler screen, the choice between the hot and best states, a missing file, the
 * battery receiver and unit formatting. tearDown destroys the service if one was started, deletes
 * the file and resets the device.
 */
package fast.junk.cleaner;

import static fast.junk.cleaner.TestDevice.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import fast.junk.cleaner.activities.CoolerActivity;
import fast.junk.cleaner.activities.MainActivity;
import fast.junk.cleaner.manager.BackgroundTaskManager;
import fast.junk.cleaner.manager.BatteryStatusMonitor;
import fast.junk.cleaner.prefs.SettingsStore;
import fast.junk.cleaner.receivers.BatteryStatusReceiver;
import fast.junk.cleaner.services.MonitorService;
import fast.junk.cleaner.util.TemperatureUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class CoolerTest {
    private File thermal;
    private ServiceController<MonitorService> service;

    @Before
    public void setUp() throws IOException {
        ShadowChoreographer.setPaused(true);
        TestDevice.addHomeScreen("com.example.home", 300, 10030);
        thermal = File.createTempFile("thermal", "temp");
        // The path is set before any service starts, so every reading comes from this file.
        new SettingsStore(app()).setCpuTempPath(thermal.getPath());
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        thermal.delete();
        TestDevice.reset();
    }

    private void writeThermal(String milliDegrees) throws IOException {
        try (FileWriter writer = new FileWriter(thermal)) {
            // The trailing newline keeps the line format. For example, "45000" reads as 45000 /
            // 1000 = 45.0℃.
            writer.write(milliDegrees + "\n");
        }
    }

    /** The app starts MonitorService, which starts the temperature readings. */
    private void startMonitorService() {
        Intent started = shadowOf(app()).getNextStartedService();
        // Fails unless the app's first started service is MonitorService. Only create() runs here,
        // and tearDown destroys the service.
        assertEquals(MonitorService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(MonitorService.class, started).create();
    }

    @Test
    public void coolerFromTheHomeScreenShowsTheTemperatureDrop() throws IOException {
        writeThermal("45000");
        startMonitorService();
        // 45.0 is exact in float, so the equality check is safe to poll.
        assertTrue(TestDevice.waitFor(() -> BackgroundTaskManager.getInstance().getTemperature() == 45.0f));

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestDevice.runFor(100);
        RecyclerView homeCards = home.findViewById(R.id.recycler_view);
        // Card 1 shows the CPU temperature and card 0 holds the cooler button.
        assertEquals("45.0℃", ((TextView) homeCards.getChildAt(1).findViewById(R.id.cpu_temp)).getText().toString());
        homeCards.getChildAt(0).findViewById(R.id.btn_cooler).performClick();
        CoolerActivity cooler = Robolectric.buildActivity(CoolerActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        TextView info = cooler.findViewById(R.id.cooling_info);
        assertEquals("Cooling down… 45.0℃", info.getText().toString());

        writeThermal("41500");
        // A drop from 45.0 to 41.5 reaches both the cooling text and, after a frame, the home
        // card.
        assertTrue(TestDevice.waitFor(() -> "Cooling down… 41.5℃".equals(info.getText().toString())));
        TestDevice.runFor(100);
        assertEquals("41.5℃", ((TextView) homeCards.getChildAt(1).findViewById(R.id.cpu_temp)).getText().toString());
        writeThermal("47000");
        TestDevice.runFor(3000);
        // A rise to 47.0 is not shown: three seconds later the text still reads 41.5.
        assertEquals("Cooling down… 41.5℃", info.getText().toString());

        // The result reports the start minus the lowest shown reading: 45.0 - 41.5 = 3.5.
        assertTrue(TestDevice.waitFor(() -> "Temperature dropped by 3.5℃".equals(info.getText().toString())));
        assertEquals(app().getResources().getColor(R.color.colorPrimary),
                ((ColorDrawable) cooler.findViewById(R.id.toolbar).getBackground()).getColor());
        TestDevice.runFor(2000);
        // Two more seconds pass before the cooling time is stored and the cards appear.
        assertTrue(new SettingsStore(app()).getLastCoolerTime() > 0);
        RecyclerView cards = cooler.findViewById(R.id.recycler_view);
        assertTrue(cards.getAdapter().getItemCount() > 1);
    }

    private boolean opensHot() {
        CoolerActivity cooler = Robolectric.buildActivity(CoolerActivity.class).setup().get();
        // The screen counts as hot when the fragment's best_status argument is false.
        return !cooler.getSupportFragmentManager().findFragmentByTag("CpuCoolerFragment")
                .getArguments().getBoolean("best_status");
    }

    @Test
    public void coolerRunsHotWhenHotNeverCooledOrCooledLongAgo() throws IOException {
        SettingsStore store = new SettingsStore(app());
        writeThermal("40000");
        startMonitorService();
        assertTrue(TestDevice.waitFor(() -> BackgroundTaskManager.getInstance().getTemperature() == 40.0f));
        assertTrue(opensHot());

        // Just after a recorded cooling at 40.0, the screen opens in the best state and says the
        // CPU is already cool.
        store.recordCoolerTime();
        CoolerActivity best = Robolectric.buildActivity(CoolerActivity.class).setup().get();
        assertTrue(best.getSupportFragmentManager().findFragmentByTag("CpuCoolerFragment")
                .getArguments().getBoolean("best_status"));
        TestDevice.runFor(3000);
        assertEquals("Your CPU is already cool", ((TextView) best.findViewById(R.id.cooling_info)).getText().toString());

        long thirtyOneMinutesAgo = System.currentTimeMillis() - 31 * 60 * 1000;
        // The raw key is written straight to the settings file, because recordCoolerTime only
        // stores the current time.
        app().getSharedPreferences("settings", 0).edit().putLong("last_cooler_time", thirtyOneMinutesAgo).commit();
        assertTrue(opensHot());

        store.recordCoolerTime();
        writeThermal("50000");
        assertTrue(TestDevice.waitFor(() -> BackgroundTaskManager.getInstance().getTemperature() == 50.0f));
        // At 50.0 the screen opens hot even right after a cooling.
        assertTrue(opensHot());
    }

    @Test
    public void missingThermalFileKeepsTheLastReading() throws IOException {
        writeThermal("42000");
        startMonitorService();
        assertTrue(TestDevice.waitFor(() -> BackgroundTaskManager.getInstance().getTemperature() == 42.0f));
        thermal.delete();
        // With the file gone, three seconds of readings leave the last value of 42.0 in place.
        TestDevice.runFor(3000);
        assertEquals(42.0f, BackgroundTaskManager.getInstance().getTemperature(), 0.001f);
    }

    @Test
    public void batteryBroadcastGivesPercentAndTemperature() {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30)
                .putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 375);
        // Percent is level * 100 / scale = 30 * 100 / 50 = 60. The temperature of 375 passes
        // through unchanged in tenths, meaning 37.5℃.
        new BatteryStatusReceiver().onReceive(app(), battery);
        assertEquals(60, BatteryStatusMonitor.getInstance().getPercent());
        assertEquals(375, BatteryStatusMonitor.getInstance().getTemperature());
    }

    @Test
    public void temperatureUnitFollowsTheSetting() {
        assertEquals("37.0℃", TemperatureUtil.formatTemperature(app(), 37));
        app().getSharedPreferences("settings", 0).edit().putString("temp_unit", "℉").commit();
        // With the unit set to ℉, 37 * 9 / 5 + 32 = 98.6.
        assertEquals("98.6℉", TemperatureUtil.formatTemperature(app(), 37));
    }
}
