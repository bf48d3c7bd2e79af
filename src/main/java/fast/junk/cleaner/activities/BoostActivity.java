/*
 * Hosts the two-stage memory boost screen. It first shows a scanning fragment, and when a ScanData
 * event arrives over EventBus it swaps in a boost fragment, carrying the scan's views across as
 * shared transition elements. Creation also logs the entry point, postpones a pending auto boost
 * and asks the boost ad manager to load a banner and a native ad. Events reach it only between
 * onResume and onPause, while it is registered.
 */
package fast.junk.cleaner.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import fast.junk.cleaner.R;
import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.cooler.BoostFragment;
import fast.junk.cleaner.cooler.ScanningAppsFragment;
import fast.junk.cleaner.model.ScanData;
import fast.junk.cleaner.manager.BoostAdManager;
import fast.junk.cleaner.prefs.SettingsStore;
import fast.junk.cleaner.tags.ConfContainerHolderSingleton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BoostActivity extends BaseActivity {
  private Toolbar toolbar;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_boost);
    toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(R.string.activity_boost_label);
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    ScanningAppsFragment scanningAppsFragment = ScanningAppsFragment.newInstance();
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.content_container, scanningAppsFragment, "ScanningAppsFragment")
        .commit();

    Intent intent = getIntent();
    if (intent != null && intent.hasExtra("entry_point")) {
      AnalyticsTracker.trackEnterBoost(intent.getStringExtra("entry_point"));
    }

    SettingsStore store = new SettingsStore(this);
    // When an auto boost triggered this visit, the stored last auto-boost time is set half an
    // interval in the past. With a 60-minute interval it becomes 30 minutes ago. The trigger flag
    // is then cleared so the visit counts once.
    boolean isFromAb = store.isAutoBoostTrigger();
    if (isFromAb) {
      AnalyticsTracker.trackAutoBoostEvent("BA Postpone");
      long interval = ConfContainerHolderSingleton.getAutoBoostInterval();
      store.setLastAutoBoostTime(System.currentTimeMillis() - interval / 2);
      store.setAutoBoostTrigger(false);
    }

    BoostAdManager.getInstance().loadAdmobBanner(this);
    BoostAdManager.getInstance().loadFbNative(this);
  }

  @Override public void onDestroy() {
    super.onDestroy();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(ScanData data) {
    BoostFragment boostFragment = BoostFragment.newInstance();
    boostFragment.setScanData(data);

    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    // Each map key is used as the transition name for the view stored under it.
    for (String transitionName : data.views.keySet()) {
      transaction.addSharedElement(data.views.get(transitionName), transitionName);
    }
    transaction.replace(R.id.content_container, boostFragment, "BoostFragment")
        .commit();
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Storing the new intent makes later getIntent() calls return it. onCreate does not run again,
    // so its entry-point tracking is not repeated.
    setIntent(intent);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @Override public void onPause() {
    EventBus.getDefault().unregister(this);
    super.onPause();
  }

  @Override public void onResume() {
    super.onResume();
    EventBus.getDefault().register(this);
  }
}
