package fast.junk.cleaner.activities;

import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import fast.junk.cleaner.R;
import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.cooler.JunkCleanFragment;
import fast.junk.cleaner.event.JunkCleanedEvent;
import fast.junk.cleaner.manager.CleanAdManager;
import fast.junk.cleaner.prefs.SettingsStore;
import fast.junk.cleaner.util.RateUsDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Finds the junk on external storage on a worker thread (.log and .tmp files, leftover .apk files
 * and the apps' cache folders under Android/data), shows JunkCleanFragment with its total size,
 * then deletes it and posts JunkCleanedEvent.
 */
public class JunkCleanActivity extends BaseActivity {
    private List<File> foundJunk;
    private long foundSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_clean);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.activity_junk_clean_label);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("entry_point")) {
            AnalyticsTracker.trackEnterJunkClean(intent.getStringExtra("entry_point"));
        }
        CleanAdManager.getInstance().loadAdmobBanner(this);
        CleanAdManager.getInstance().loadFbNative(this);

        final File root = Environment.getExternalStorageDirectory();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<File> junk = new ArrayList<>();
                findJunk(root, junk);
                long size = 0;
                for (File file : junk) {
                    size += sizeOf(file);
                }
                final long junkSize = size;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        foundJunk = junk;
                        foundSize = junkSize;
                        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                            showFoundJunk();
                        }
                    }
                });
            }
        }).start();
    }

    /** A scan that ends while the activity is away waits here until it is resumed. */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        showFoundJunk();
    }

    private void showFoundJunk() {
        if (foundJunk != null && !isFinishing()) {
            // Committed now, so the fragment is subscribed before the event below. A sticky event
            // left by an earlier clean is dropped first.
            EventBus.getDefault().removeStickyEvent(JunkCleanedEvent.class);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_container, JunkCleanFragment.newInstance(foundSize))
                    .commitNow();
            startDelete(foundJunk);
            foundJunk = null;
        }
    }

    private void startDelete(final List<File> junk) {
        final SettingsStore store = new SettingsStore(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (File file : junk) {
                    delete(file);
                }
                store.recordJunkCleanTime();
                RateUsDialog.getInstance().incrementBoostOrCleanTimes();
                EventBus.getDefault().postSticky(new JunkCleanedEvent());
            }
        }).start();
    }

    /**
     * An app's cache folder is Android/data/<package>/cache; it is taken whole.
     */
    static void findJunk(File dir, List<File> junk) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                File appDir = child.getParentFile();
                File dataDir = appDir == null ? null : appDir.getParentFile();
                if (child.getName().equals("cache") && dataDir != null && dataDir.getName().equals("data")
                        && dataDir.getParentFile() != null && dataDir.getParentFile().getName().equals("Android")) {
                    junk.add(child);
                } else {
                    findJunk(child, junk);
                }
            } else {
                String name = child.getName().toLowerCase(Locale.US);
                if (name.endsWith(".log") || name.endsWith(".tmp") || name.endsWith(".apk")) {
                    junk.add(child);
                }
            }
        }
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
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
        }
        return super.onOptionsItemSelected(item);
    }
}
