/*
 * Lists running apps as a memory scan reports them, then shows a boost button. Each onCreateView
 * starts a scan through MemoryScanner.instance with a fresh ScanHandler, whose codes 1 and 2 add
 * an app and reveal the button. The adapter is created with the first app and reports totals back
 * through onSummaryChanged, but only while the fragment is resumed. A boost click records the
 * boost and posts a ScanData with the apps and two views to EventBus.
 */
package fast.junk.cleaner.cooler;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fast.junk.cleaner.R;
import fast.junk.cleaner.adapter.RunningAppsAdapter;
import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.model.memory.AppProcessInfo;
import fast.junk.cleaner.model.memory.MemoryScanner;
import fast.junk.cleaner.model.ScanData;
import fast.junk.cleaner.prefs.SettingsStore;
import fast.junk.cleaner.util.Logger;
import fast.junk.cleaner.util.MemoryFormatter;
import fast.junk.cleaner.util.RateUsDialog;
import fast.junk.cleaner.widgets.DecayCosineInterpolator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ScanningAppsFragment extends Fragment implements View.OnClickListener,
        RunningAppsAdapter.SummaryListener {
    private RecyclerView recyclerView;
    private RunningAppsAdapter adapter;
    private TextView appsCountView;
    private TextView memoryView;
    private View boostButton;
    private RelativeLayout infoContainer;
    private int spacing;

    public static ScanningAppsFragment newInstance() {
        return new ScanningAppsFragment();
    }

    /**
     * Codes as read here: 0 is the scan start and is only logged, 1 carries an AppProcessInfo in
     * obj, and 2 marks the end of the scan. The weak reference drops messages for a fragment that
     * has been collected.
     */
    private static final class ScanHandler extends Handler {
        private WeakReference<ScanningAppsFragment> ref;

        public ScanHandler(ScanningAppsFragment fragment) {
            ref = new WeakReference<ScanningAppsFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ScanningAppsFragment fragment = ref.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    Logger.logDebug("ScanningAppsFragment", "MSG_ON_GET_STARTED");
                    break;

                case 1:
                    Logger.logDebug("ScanningAppsFragment", "MSG_ON_GET_APP");
                    fragment.addApp((AppProcessInfo) msg.obj);
                    break;

                case 2:
                    fragment.fadeInBoost();
                    Logger.logDebug("ScanningAppsFragment", "MSG_ON_GET_FINISHED");
                    break;
            }
        }
    }

    /**
     * Makes the button visible, then scales it from 0 to 1 over 400 ms with the bouncing
     * interpolator. Each frame checks the context and button again, because frames can arrive
     * after the fragment detaches.
     */
    private void fadeInBoost() {
        if (getContext() == null || boostButton == null) {
            return;
        }
        boostButton.setVisibility(View.VISIBLE);
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (getContext() == null || boostButton == null) {
                    return;
                }
                float val = (float) animation.getAnimatedValue();
                boostButton.setScaleX(val);
                boostButton.setScaleY(val);
            }
        });
        anim.setInterpolator(new DecayCosineInterpolator(0.2, 12));
        anim.setDuration(400);
        anim.start();
    }

    @Override
    public void onSummaryChanged(int appsCount, int safeCount, long freeableMemory) {
        String[] memorySizeParts = MemoryFormatter.formatBytesParts(freeableMemory);
        if (getContext() != null) {
            TextAppearanceSpan numberSpan = new TextAppearanceSpan(getContext(), R.style.MemSizeNumStyle);
            TextAppearanceSpan unitSpan = new TextAppearanceSpan(getContext(), R.style.MemSizeUnitStyle);
            TextAppearanceSpan postfixSpan = new TextAppearanceSpan(getContext(), R.style.MemSizePostFixStyle);

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            int start = ssb.length();
            ssb.append(memorySizeParts[0]);
            ssb.setSpan(numberSpan, start, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            start = ssb.length();
            ssb.append(memorySizeParts[1] + "\n");
            ssb.setSpan(unitSpan, start, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            start = ssb.length();
            ssb.append(getContext().getString(R.string.label_freeable));
            ssb.setSpan(postfixSpan, start, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            memoryView.setText(ssb);
        }
    }

    /**
     * The first app creates the adapter from a one-item list and registers this fragment as its
     * summary listener. Later apps go through adapter.addApp, and the list is scrolled to position
     * 0. The count label always shows the adapter's item count.
     */
    protected void addApp(AppProcessInfo app) {
        if (adapter == null) {
            List<AppProcessInfo> list = new ArrayList<>();
            list.add(app);
            adapter = new RunningAppsAdapter(list);
            recyclerView.setAdapter(adapter);
            adapter.setSummaryListener(this);
        } else {
            adapter.addApp(app);
            recyclerView.scrollToPosition(0);
        }
        appsCountView.setText(String.valueOf(adapter.getItemCount()));
    }

    @Override
    public void onClick(View v) {
        // Records the boost and bumps the rate-dialog counter, even when no app has arrived yet.
        AnalyticsTracker.trackClickBoost("ScanningAppsFragment");
        if (getContext() != null) {
            // update boost time
            new SettingsStore(getContext()).recordBoostTime();
        }

        RateUsDialog.getInstance().incrementBoostOrCleanTimes();

        // ScanData is posted only once at least one app exists. The two views are keyed by the
        // text of string resources, so a receiver must look them up with the same strings.
        if (adapter != null) {
            List<AppProcessInfo> apps = adapter.getApps();
            HashMap<String,View> views = new HashMap<>();
            views.put(getContext()
                            .getResources()
                            .getString(R.string.mem_info_container),
                    infoContainer);
            views.put(getContext()
                            .getResources()
                            .getString(R.string.mem_info),
                    memoryView);
            EventBus.getDefault().post(new ScanData(apps, views));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scanning_apps, container, false);
        spacing = getResources().getDimensionPixelSize(R.dimen.item_space);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Every item gets a double inset on both sides; the first gets a double top and the last a
        // double bottom. With spacing 6, the sides are 12, a middle item gets 6 top and 6 bottom,
        // the first gets 12 top and the last gets 12 bottom.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int pos = parent.getChildAdapterPosition(view);
                int count = parent.getAdapter().getItemCount();
                outRect.top = pos == 0 ? spacing * 2 : spacing;
                outRect.bottom = pos == count - 1 ? spacing * 2 : spacing;
                outRect.left = outRect.right = spacing * 2;
            }
        });
        appsCountView = view.findViewById(R.id.apps_count);
        memoryView = view.findViewById(R.id.memory_scanning);
        boostButton = view.findViewById(R.id.btn_boost);
        boostButton.setOnClickListener(this);
        infoContainer = view.findViewById(R.id.scanning_info_container);

        // Results come back through ScanHandler on the main thread. A recreated view starts a new
        // scan, so the list is built again from the first app.
        adapter = null;
        MemoryScanner.instance.startScan(new ScanHandler(this));
        // Resets both labels to zero for the new scan, since the adapter was just cleared.
        appsCountView.setText(String.valueOf(0));
        onSummaryChanged(0, 0, 0);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            // Detached so the adapter no longer calls onSummaryChanged once the fragment leaves
            // the foreground; onResume attaches it again.
            adapter.setSummaryListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.setSummaryListener(this);
        }
    }
}
