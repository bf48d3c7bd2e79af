package fast.junk.cleaner.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import fast.junk.cleaner.R;
import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.cards.CardViewHolderFactory;
import fast.junk.cleaner.cards.holders.MemStorageHolder;
import fast.junk.cleaner.cards.holders.TemperatureHolder;
import fast.junk.cleaner.manager.BackgroundTaskManager;
import fast.junk.cleaner.manager.BatteryStatusMonitor;
import fast.junk.cleaner.manager.SplashModel;
import fast.junk.cleaner.manager.StorageStats;
import fast.junk.cleaner.model.CpuTemperatureEvent;
import fast.junk.cleaner.model.memory.MemoryScanner;
import fast.junk.cleaner.util.MemoryFormatter;
import fast.junk.cleaner.util.RateUsDialog;
import fast.junk.cleaner.util.TemperatureUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The home screen: the memory and storage card with the Boost, Clean and Cooler buttons (type 0),
 * then the CPU and battery temperature card (type 1), refreshed on each CPU temperature reading.
 */
public class MainActivity extends BaseActivity {
    private final HomeAdapter adapter = new HomeAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        RateUsDialog.getInstance().incrementOpenAppTimes();
        RateUsDialog.getInstance().showIfNeeded(this);

        EventBus.getDefault().register(this);
        SplashModel.getInstance().init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Storage changes after a clean, so the figures are read again whenever the screen shows.
        StorageStats.instance.refresh();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            AnalyticsTracker.trackSetting("Main");
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CpuTemperatureEvent event) {
        adapter.notifyItemChanged(1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SplashModel.ReadyEvent event) {
        SplashModel.getInstance().showInterstitial();
    }

    private void openOnClick(View button, final Class<?> screen) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, screen);
                intent.putExtra("entry_point", "Main");
                startActivity(intent);
            }
        });
    }

    private class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return CardViewHolderFactory.createViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Context context = holder.itemView.getContext();
            if (holder instanceof MemStorageHolder) {
                MemStorageHolder card = (MemStorageHolder) holder;
                ActivityManager.MemoryInfo memoryInfo = MemoryScanner.instance.getMemoryInfo();
                card.memDash.setProgress(MemoryFormatter.percentUsedOf(memoryInfo));
                card.memDash.setDetailInfo(MemoryFormatter.formatMemoryRatio(context, memoryInfo));
                long available = StorageStats.instance.getAvailableBytes();
                long total = StorageStats.instance.getTotalBytes();
                card.storageDash.setProgress(MemoryFormatter.percentUsed(available, total));
                card.storageDash.setDetailInfo(MemoryFormatter.formatFileSizeRatio(context, available, total));
                openOnClick(card.boostButton, BoostActivity.class);
                openOnClick(card.cleanButton, JunkCleanActivity.class);
                openOnClick(card.coolerButton, CoolerActivity.class);
            } else {
                TemperatureHolder card = (TemperatureHolder) holder;
                card.cpuTemp.setText(TemperatureUtil.formatTemperature(context,
                        BackgroundTaskManager.getInstance().getTemperature()));
                // The battery reports tenths of a degree.
                card.batteryTemp.setText(TemperatureUtil.formatTemperature(context,
                        BatteryStatusMonitor.getInstance().getTemperature() / 10f));
            }
        }
    }
}
