/*
 * Hosts the CPU cooler screen and picks its starting state from the current temperature and the
 * last cooling time. A hot or stale state gets a fragment created with false and a red toolbar and
 * status bar; otherwise the fragment is created with true. The activity stays registered on
 * EventBus from onCreate to onDestroy, so CoolingDownEvent colours reach it even while paused.
 * Creation also logs the entry point and loads cooler ads.
 */
package fast.junk.cleaner.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import fast.junk.cleaner.R;
import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.cooler.CpuCoolerFragment;
import fast.junk.cleaner.model.CoolingDownEvent;
import fast.junk.cleaner.manager.BackgroundTaskManager;
import fast.junk.cleaner.manager.CoolerAdManager;
import fast.junk.cleaner.prefs.SettingsStore;
import fast.junk.cleaner.util.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CoolerActivity extends BaseActivity {
  private Toolbar toolbar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);
    setContentView(R.layout.activity_cpu_cooler);
    toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(R.string.activity_cooler_label);
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    long lastCoolerTime = new SettingsStore(this).getLastCoolerTime();
    // The red branch runs if the temperature reading is 50 or more, if no cooling was ever
    // recorded (stored time 0), or if more than 30 minutes (1,800,000 ms) have passed. For
    // example, a reading of 45 with a last run 10 minutes ago takes the else branch.
    if (BackgroundTaskManager.getInstance().getTemperature() >= 50 || lastCoolerTime == 0 || System.currentTimeMillis() - lastCoolerTime > 30 * 60 * 1000) {
      CpuCoolerFragment cpuCoolerFragment = CpuCoolerFragment.newInstance(false);
      getSupportFragmentManager().beginTransaction()
          .replace(R.id.content_container, cpuCoolerFragment, "CpuCoolerFragment")
          .commit();
      int bgColor = getResources().getColor(R.color.temp_red_hot);
      if (toolbar != null) {
        toolbar.setBackgroundColor(bgColor);
      }
      // Status bar colouring needs API 21 (Lollipop); on older versions only the toolbar turns
      // red.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        getWindow().setStatusBarColor(bgColor);
      }
    } else {
      CpuCoolerFragment cpuCoolerFragment = CpuCoolerFragment.newInstance(true);
      getSupportFragmentManager().beginTransaction()
          .replace(R.id.content_container, cpuCoolerFragment, "CpuCoolerFragment")
          .commit();
    }

    Intent intent = getIntent();
    if (intent != null && intent.hasExtra("entry_point")) {
      AnalyticsTracker.trackEnterCooler(intent.getStringExtra("entry_point"));
    }

    CoolerAdManager.getInstance().loadAdmobBanner(this);
    CoolerAdManager.getInstance().loadFbNative(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(CoolingDownEvent event) {
    // Each event repaints the toolbar and, on API 21 and up, the status bar with the event's
    // colour, so the bars follow the cooling progress.
    Logger.logDebug("CoolerActivity", "CoolingDownEvent :" + event.color);
    if (toolbar != null) {
      toolbar.setBackgroundColor(event.color);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getWindow().setStatusBarColor(event.color);
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @Override public void onPause() {
    super.onPause();
  }

  @Override public void onResume() {
    super.onResume();
  }
}
