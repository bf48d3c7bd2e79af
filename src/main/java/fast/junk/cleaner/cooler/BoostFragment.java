/*
 * Runs the boost screen. It sums the memory of the selected processes and shows that as the amount
 * to free. After the first layout it animates a bobbing rocket, scrolling stars and a sweeping
 * background while MemoryScanner.startKill works through the list. Memory-update and dismiss-sweep
 * messages are handled by the BoostHandler handed to startKill, which holds the fragment only
 * weakly. A dismiss-sweep message starts a fixed chain of steps. The sweep shrinks and fades, and
 * the check icon springs in. After 1200 ms the info block shifts, and 600 ms later the info
 * container goes to a ResultCardAdapter.
 */
package fast.junk.cleaner.cooler;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Build;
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
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fast.junk.cleaner.R;
import fast.junk.cleaner.adapter.ResultCardAdapter;
import fast.junk.cleaner.model.memory.AppProcessInfo;
import fast.junk.cleaner.model.memory.MemoryScanner;
import fast.junk.cleaner.model.ScanData;
import fast.junk.cleaner.util.MemoryFormatter;
import fast.junk.cleaner.util.RateUsDialog;
import fast.junk.cleaner.widgets.DecayCosineInterpolator;
import fast.junk.cleaner.widgets.StarCircleView;
import fast.junk.cleaner.widgets.SweepBgRelativeLayout;

import java.lang.ref.WeakReference;

public class BoostFragment extends Fragment {

    /**
     * Sum of totalPss over the selected items; it is multiplied by 1024 before display, so it is
     * taken as kilobytes.
     */
    private long totalSize = 0;
    private ScanData scanData;
    private TextView memoryText;
    private ImageView checkIcon;
    private RelativeLayout infoContainer;
    private ImageView rocketView;
    private StarCircleView starView;
    private SweepBgRelativeLayout sweepBg;
    /**
     * Created in onCreateView; it carries both the delayed steps of the finish chain and the
     * messages from startKill.
     */
    private BoostHandler handler;
    private ValueAnimator starAnimator;
    private ObjectAnimator rocketAnimator;
    /**
     * Peak downward offset of the rocket in pixels for each bob.
     */
    private float flyDistance;
    /**
     * Target spacing in pixels used when the info block shifts: it becomes both the icon's top
     * margin and the text's bottom margin.
     */
    private int infoMargin;
    private String infoLabel;
    private String freeLabel;
    private RecyclerView recyclerView;
    private ResultCardAdapter adapter;
    /**
     * Base spacing in pixels for the list decoration; the side insets use twice this value.
     */
    private int cardSpace;

    public static BoostFragment newInstance() {
        return new BoostFragment();
    }

    /**
     * Handles MESSAGE_UPDATE_MEMORY, with arg1 as the before value and arg2 as the after value.
     */
    private void updateMemoryDiff(int before, int after) {
        // Arguments are treated as kilobytes. For example, 500000 before and 300000 after give
        // 200000 KB, passed on as 204800000 bytes, multiplied in long. If after exceeds before,
        // the amount is negative.
        long freed = (before - after) * 1024L;
        updateFreedText(freed);
    }

    /**
     * Builds the label as three styled runs: the free label in normal style, the number in number
     * style and the unit in normal style. Number and unit come from
     * MemoryFormatter.formatBytesParts. Nothing happens while the fragment is detached, because
     * each TextAppearanceSpan needs a Context.
     */
    private void updateFreedText(long freed) {
        if (getContext() != null) {
            String[] parts = MemoryFormatter.formatBytesParts(freed);

            TextAppearanceSpan titleSpan = new TextAppearanceSpan(getContext(), R.style.BoostNormalText);
            TextAppearanceSpan numberSpan = new TextAppearanceSpan(getContext(), R.style.BoostNumberText);
            TextAppearanceSpan unitSpan = new TextAppearanceSpan(getContext(), R.style.BoostNormalText);

            SpannableStringBuilder builder = new SpannableStringBuilder();

            int start = builder.length();
            builder.append(freeLabel);
            // Each span covers exactly the text appended since its start index.
            // INCLUSIVE_EXCLUSIVE lets text inserted at a run's start take that run's style, but
            // not text inserted at its end.
            builder.setSpan(titleSpan, start, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            start = builder.length();
            builder.append(parts[0]);
            builder.setSpan(numberSpan, start, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            start = builder.length();
            // The separating space is inside the unit run, so it takes the normal style.
            builder.append(" " + parts[1]);
            builder.setSpan(unitSpan, start, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            memoryText.setText(builder);
        }
    }

    private void resetBoost() {

    }

    /**
     * First step of the finish chain. For 600 ms the sweep background shrinks to a fifth of its
     * size and fades out. From 600 ms to 1200 ms the check icon grows from 0.2 to full scale with
     * a decaying cosine wobble.
     */
    private void animateSweepOut() {
        sweepBg.stopSweep();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(sweepBg, "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(sweepBg, "scaleY", 1.0f, 0.2f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(sweepBg, "alpha", 1.0f, 0f);
        scaleX.setInterpolator(new DecelerateInterpolator());
        scaleY.setInterpolator(new DecelerateInterpolator());
        scaleX.setDuration(600);
        scaleY.setDuration(600);
        alphaAnimator.setDuration(600);
        scaleX.start();
        scaleY.start();
        alphaAnimator.start();

        ObjectAnimator checkIconSizeX = ObjectAnimator.ofFloat(checkIcon, "scaleX", 0.2f, 1.0f);
        ObjectAnimator checkIconSizeY = ObjectAnimator.ofFloat(checkIcon, "scaleY", 0.2f, 1.0f);
        checkIconSizeX.setInterpolator(new DecayCosineInterpolator(0.2, 12.0));
        checkIconSizeY.setInterpolator(new DecayCosineInterpolator(0.2, 12.0));
        // The delay equals the sweep duration, so the icon starts growing only after the
        // background is gone.
        checkIconSizeX.setStartDelay(600);
        checkIconSizeY.setStartDelay(600);
        checkIconSizeX.setDuration(600);
        checkIconSizeY.setDuration(600);
        checkIconSizeX.start();
        checkIconSizeY.start();

        // 1200 ms is the 600 ms delay plus the 600 ms growth, so the info shift starts once the
        // icon has settled.
        handler.sendMessageDelayed(handler.obtainMessage(BoostHandler.MESSAGE_SHIFT_INFO), 1200);
    }

    /**
     * Second step of the chain: four 600 ms animators run together. They shrink the info
     * container, halve the check icon and its padding, move the icon's top margin to infoMargin
     * and move the text's bottom margin to infoMargin.
     */
    private void animateInfoShift() {
        // The target height is half the icon height, since the icon ends at half size, plus the
        // text height plus three margins. For example, a 200 px icon, 60 px of text and a 16 px
        // margin give 100 + 60 + 48 = 208 px.
        ValueAnimator heightAnimator = ValueAnimator.ofInt(infoContainer.getHeight(), checkIcon.getHeight() / 2 + memoryText.getHeight() + infoMargin * 3);
        heightAnimator.setInterpolator(new DecelerateInterpolator());
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = infoContainer.getLayoutParams();
                params.height = height;
                infoContainer.setLayoutParams(params);
            }
        });
        heightAnimator.setDuration(600);
        heightAnimator.start();

        // The start width, padding and top are captured once, because the listeners rewrite the
        // icon's params and padding on each frame. Reading those values inside the listener would
        // compound the scaling.
        final int width = checkIcon.getWidth();
        final int pl = checkIcon.getPaddingLeft();
        final int top = checkIcon.getTop();
        ValueAnimator imageSizeAnimator = ValueAnimator.ofFloat(1.0f, 0.5f);
        imageSizeAnimator.setInterpolator(new DecelerateInterpolator());
        imageSizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                // At fraction 0.5, a 200 px icon with 24 px padding becomes 100 px with 12 px
                // padding, so the drawable shrinks with its frame.
                int size = (int) (width * fraction);
                int pd = (int) (pl * fraction);
                ViewGroup.LayoutParams params = checkIcon.getLayoutParams();
                params.width = size;
                params.height = size;
                checkIcon.setLayoutParams(params);
                checkIcon.setPadding(pd, pd, pd, pd);
            }
        });
        imageSizeAnimator.setDuration(600);
        imageSizeAnimator.start();

        ValueAnimator iconTopAnimator = ValueAnimator.ofInt(top, infoMargin);
        iconTopAnimator.setInterpolator(new DecelerateInterpolator());
        iconTopAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int margin = (Integer) animation.getAnimatedValue();
                // This cast holds because onGlobalLayout replaced the icon's params with
                // RelativeLayout.LayoutParams, and the size animator edits that same object.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) checkIcon.getLayoutParams();
                params.topMargin = margin;
                checkIcon.setLayoutParams(params);
            }
        });
        iconTopAnimator.setDuration(600);
        iconTopAnimator.start();

        // Starts from the bottom margin set in onGlobalLayout, which kept the text at its laid-out
        // position while it is aligned to the parent's bottom.
        ValueAnimator infoMarginAnimator = ValueAnimator.ofInt(((RelativeLayout.LayoutParams) memoryText.getLayoutParams()).bottomMargin,
                infoMargin);
        infoMarginAnimator.setInterpolator(new DecelerateInterpolator());
        infoMarginAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int margin = (Integer) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) memoryText.getLayoutParams();
                params.bottomMargin = margin;
                memoryText.setLayoutParams(params);
            }
        });
        infoMarginAnimator.setDuration(600);
        infoMarginAnimator.start();

        // Posted for the moment the four 600 ms animations end.
        handler.sendMessageDelayed(handler.obtainMessage(BoostHandler.MESSAGE_SHOW_CONTENT), 600);
    }

    /**
     * Third step of the chain: hands the info container to a new ResultCardAdapter, then lets
     * RateUsDialog decide whether to show.
     */
    private void setupAdapter() {
        // This runs from a delayed message, which can arrive after the activity has begun
        // finishing; in that case nothing is built.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // A view can have only one parent, and Android's addView throws if the child still has
        // one. The container is therefore removed from this layout before the adapter gets it.
        if (infoContainer != null && infoContainer.getParent() != null) {
            ViewGroup parent = (ViewGroup) infoContainer.getParent();
            if (parent != null) {
                parent.removeView(infoContainer);
            }
        }

        adapter = new ResultCardAdapter(getActivity(), infoContainer);
        recyclerView.setAdapter(adapter);

        RateUsDialog.getInstance().showIfNeeded(getContext());
    }

    /**
     * Both animations repeat until they are cancelled in onDestroyView. The rocket moves down
     * flyDistance and back every 1600 ms. The star offset runs linearly from 0 to the star view's
     * height every 600 ms.
     */
    private void startRocketAnimation() {
        rocketAnimator = ObjectAnimator.ofFloat(rocketView, View.TRANSLATION_Y, 0.0f, flyDistance, 0.0f);
        rocketAnimator.setDuration(1600);
        rocketAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rocketAnimator.start();

        // Uses the measured height, which exists only after a layout pass; this is why the method
        // runs from onGlobalLayout.
        starAnimator = ValueAnimator.ofFloat(0, starView.getMeasuredHeight());
        starAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float offset = (Float) animation.getAnimatedValue();
                starView.setOffset(0.0f, offset);
            }
        });
        starAnimator.setInterpolator(new LinearInterpolator());
        starAnimator.setDuration(600);
        starAnimator.setRepeatCount(ValueAnimator.INFINITE);
        starAnimator.start();
    }

    /**
     * Must be called before the first layout pass, because onGlobalLayout reads scanData.items
     * without a null check.
     */
    public void setScanData(ScanData scanData) {
        this.scanData = scanData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_boost, container, false);
        memoryText = view.findViewById(R.id.memory_available);
        checkIcon = view.findViewById(R.id.yes);
        infoContainer = view.findViewById(R.id.boost_info_container);
        rocketView = view.findViewById(R.id.boost_rocket);
        starView = view.findViewById(R.id.boost_star);
        sweepBg = view.findViewById(R.id.sweep_bg);
        flyDistance = getContext().getResources().getDimensionPixelSize(R.dimen.boost_rocket_flying_distance);
        infoMargin = getContext().getResources().getDimensionPixelSize(R.dimen.boost_info_container_vertical_margin);
        freeLabel = getContext().getResources().getString(R.string.boost_free_label);
        infoLabel = getContext().getResources().getString(R.string.mem_info_container);

        cardSpace = getResources().getDimensionPixelSize(R.dimen.card_space);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Position 0 gets no top or side inset, so it spans edge to edge. Every other item gets
        // cardSpace above and twice cardSpace at each side. The last item gets twice cardSpace
        // below and the rest get cardSpace. With cardSpace 8 px and 3 items, item 1 gets 8 top, 16
        // sides and 8 bottom, while item 2 gets 16 bottom.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // A view with no adapter position gives -1 here and so takes the inner-card
                // insets.
                int itemPosition = parent.getChildAdapterPosition(view);
                int count = parent.getAdapter().getItemCount();

                outRect.top = itemPosition == 0 ? 0 : cardSpace;
                outRect.left = outRect.right = itemPosition == 0 ? 0 : cardSpace * 2;
                outRect.bottom = itemPosition == count - 1 ? cardSpace * 2 : cardSpace;
            }
        });

        // Only selected processes count. With selected items of 30000 and 20000, the label shows
        // 50000 × 1024 = 51200000 bytes. Without scan data, the text stays as the layout set it.
        if (scanData != null) {
            // The fragment's fields outlive its view, so without this reset a recreated view would
            // add the totals twice.
            totalSize = 0;
            for (AppProcessInfo item : scanData.items) {
                if (item.selected) {
                    totalSize += item.totalPss;
                }
            }
            updateFreedText(totalSize * 1024);
        }

        // Built before the layout listener runs, because that listener passes it to startKill.
        handler = new BoostHandler(this);

        // Work that needs real view sizes waits for the first layout, and the listener removes
        // itself so that work runs once.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16; older versions have only
                // removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                startRocketAnimation();
                sweepBg.startSweep();

                // Process killing starts once the animations are running, and it reports back
                // through the handler.
                MemoryScanner.instance.startKill(scanData.items, handler);

                // Centers the icon inside the sweep background. For example, a 300 px sweep and a
                // 100 px icon give a 100 px offset, which is added to the sweep's top.
                int offset = (sweepBg.getWidth() - checkIcon.getWidth()) / 2;
                // New RelativeLayout params fix the icon's size and position in pixels;
                // animateInfoShift later reads and edits them.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(checkIcon.getWidth(), checkIcon.getHeight());
                params.setMargins(0, offset + sweepBg.getTop(), 0, 0);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                checkIcon.setLayoutParams(params);

                // A bottom margin equal to the gap below the text keeps the text where it was laid
                // out while aligning it to the container bottom. For example, a 400 px container
                // with the text bottom at 320 gives 80.
                int margin = infoContainer.getHeight() - memoryText.getBottom();
                RelativeLayout.LayoutParams memoryTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                memoryTextParams.setMargins(0, 0, 0, margin);
                memoryTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                memoryTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                memoryText.setLayoutParams(memoryTextParams);
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The adapter exists only if the finish chain reached setupAdapter.
        if (adapter != null) {
            adapter.unregister();
        }
        // The rocket and stars repeat endlessly, and exist only after the first layout.
        if (rocketAnimator != null) {
            rocketAnimator.cancel();
        }
        if (starAnimator != null) {
            starAnimator.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Handles messages on the Looper of the thread that created it, which is the thread running
     * onCreateView. The weak reference lets the fragment be collected while delayed messages are
     * still queued; such messages then find null and are dropped.
     */
    private static final class BoostHandler extends Handler {
        public static final int MESSAGE_RESET_BOOST = 3;
        public static final int MESSAGE_UPDATE_MEMORY = 4;
        public static final int MESSAGE_DISMISS_SWEEP = 5;
        /**
         * Codes 1001 and 1002 are posted by the fragment's own animation steps to move the finish
         * chain forward.
         */
        public static final int MESSAGE_SHIFT_INFO = 1001;
        public static final int MESSAGE_SHOW_CONTENT = 1002;

        private WeakReference<BoostFragment> fragment;

        public BoostHandler(BoostFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BoostFragment frag = this.fragment.get();
            if (frag != null) {
                switch (msg.what) {
                    case MESSAGE_UPDATE_MEMORY:
                        frag.updateMemoryDiff(msg.arg1, msg.arg2);
                        break;

                    case MESSAGE_RESET_BOOST:
                        frag.resetBoost();
                        break;

                    case MESSAGE_DISMISS_SWEEP:
                        frag.animateSweepOut();
                        break;

                    case MESSAGE_SHIFT_INFO:
                        frag.animateInfoShift();
                        break;

                    case MESSAGE_SHOW_CONTENT:
                        frag.setupAdapter();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
