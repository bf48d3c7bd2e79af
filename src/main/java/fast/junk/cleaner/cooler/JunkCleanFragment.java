/*
 * Plays the end of a junk clean, then turns the result card into the header of a list.
 * onCreateView either goes straight to startAnimations (size 0) or runs the cleaning animation
 * view, whose over-listener calls startAnimations. A 5-second timer and a sticky JunkCleanedEvent
 * share the ready flag, and only the second of them calls stopAnim. CleanHandler then chains the
 * steps: startAnimations sends MSG_FADE_FINISHED after 1200 ms, which runs showResultAnimation,
 * which sends MSG_SLIDE_FINISHED after 600 ms, which runs showJunkList. The one-shot global layout
 * listener swaps the icon and text to margin-based RelativeLayout params so those margins can be
 * animated.
 */
package fast.junk.cleaner.cooler;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fast.junk.cleaner.R;
import fast.junk.cleaner.adapter.CleanResultAdapter;
import fast.junk.cleaner.event.JunkCleanedEvent;
import fast.junk.cleaner.util.MemoryFormatter;
import fast.junk.cleaner.util.RateUsDialog;
import fast.junk.cleaner.views.JunkCleanAnimationView;
import fast.junk.cleaner.widgets.DecayCosineInterpolator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JunkCleanFragment extends Fragment {
    /**
     * Message codes that CleanHandler dispatches; startAnimations sends the first and
     * showResultAnimation sends the second.
     */
    private static final int MSG_FADE_FINISHED = 1001;
    private static final int MSG_SLIDE_FINISHED = 1002;

    private RecyclerView recyclerView;
    private CleanResultAdapter adapter;
    private JunkCleanAnimationView animationView;
    private ImageView checkIcon;
    private TextView savedMemView;
    private CleanHandler handler;
    private String cleanedLabel;
    private String junksLabel;
    private long junkSize;
    private RelativeLayout infoContainer;
    private int verticalMargin;
    private int cardSpace;
    /**
     * Gate between the timer and onEvent: the first one to run only sets it true, and the second
     * calls stopAnim. Both run on the main thread, so the flag needs no locking.
     */
    private boolean ready = false;

    public JunkCleanFragment() {
    }

    /**
     * The size is stored under the "size" key, which onCreateView reads back; a size of 0 skips
     * the cleaning animation entirely.
     */
    public static JunkCleanFragment newInstance(long junkSize) {
        JunkCleanFragment fragment = new JunkCleanFragment();
        Bundle args = new Bundle();
        args.putLong("size", junkSize);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A weak reference does not keep the fragment from being collected while delayed messages are
     * pending; a message that arrives after collection is dropped by the null check.
     */
    private static final class CleanHandler extends Handler {
        private WeakReference<JunkCleanFragment> ref;

        public CleanHandler(JunkCleanFragment fragment) {
            ref = new WeakReference<JunkCleanFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            JunkCleanFragment fragment = ref.get();
            if (fragment == null)
                return;
            switch (msg.what) {
                case MSG_FADE_FINISHED:
                    fragment.showResultAnimation();
                    break;

                case MSG_SLIDE_FINISHED:
                    fragment.showJunkList();
                    break;
            }
        }
    }

    /**
     * Three timed phases: from 0 to 600 ms the animation view shrinks to 20% and fades out; from
     * 600 to 1200 ms the text grows from 0 and the icon from 0.2 with a bouncing interpolator. The
     * text is filled first so it already holds the size when it starts growing.
     */
    private void startAnimations() {
        showSizeText(junkSize);

        ObjectAnimator shrinkX = ObjectAnimator.ofFloat(animationView, "scaleX", 1, 0.2f);
        ObjectAnimator shrinkY = ObjectAnimator.ofFloat(animationView, "scaleY", 1, 0.2f);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(animationView, "alpha", 1, 0);
        shrinkX.setInterpolator(new DecelerateInterpolator());
        shrinkY.setInterpolator(new DecelerateInterpolator());
        shrinkX.setDuration(600);
        shrinkY.setDuration(600);
        fadeOut.setDuration(600);
        shrinkX.start();
        shrinkY.start();
        fadeOut.start();

        ObjectAnimator savedMemX = ObjectAnimator.ofFloat(savedMemView, "scaleX", 0f, 1f);
        ObjectAnimator savedMemY = ObjectAnimator.ofFloat(savedMemView, "scaleY", 0f, 1f);
        savedMemX.setInterpolator(new DecayCosineInterpolator(0.2, 12));
        savedMemY.setInterpolator(new DecayCosineInterpolator(0.2, 12));
        savedMemX.setStartDelay(600);
        savedMemY.setStartDelay(600);
        savedMemX.setDuration(600);
        savedMemY.setDuration(600);
        savedMemX.start();
        savedMemY.start();

        ObjectAnimator yesX = ObjectAnimator.ofFloat(checkIcon, "scaleX", 0.2f, 1);
        ObjectAnimator yesY = ObjectAnimator.ofFloat(checkIcon, "scaleY", 0.2f, 1);
        yesX.setInterpolator(new DecayCosineInterpolator(0.2, 12));
        yesY.setInterpolator(new DecayCosineInterpolator(0.2, 12));
        yesX.setStartDelay(600);
        yesY.setStartDelay(600);
        yesX.setDuration(600);
        yesY.setDuration(600);
        yesX.start();
        yesY.start();
        // 1200 ms is the 600 ms start delay plus the 600 ms duration, so the next step starts as
        // the bounce ends.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_FADE_FINISHED), 1200);
    }

    /**
     * Runs four 600 ms animations together: the container shrinks, the icon halves in size and
     * moves up to verticalMargin, and the text's bottom margin eases to verticalMargin. If the
     * activity is gone, no MSG_SLIDE_FINISHED is sent, so the list is never shown.
     */
    private void showResultAnimation() {
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
            // The target height fits the half-size icon, the text and three margins. For example,
            // icon 200, text 60 and margin 16 give 100 + 60 + 48 = 208 px.
            ValueAnimator heightAnimator = ValueAnimator.ofInt(infoContainer.getHeight(), checkIcon.getHeight() / 2 + savedMemView.getHeight() + verticalMargin * 3);
            heightAnimator.setInterpolator(new DecelerateInterpolator());
            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    ViewGroup.LayoutParams lp = infoContainer.getLayoutParams();
                    lp.height = (int) animator.getAnimatedValue();
                    infoContainer.setLayoutParams(lp);
                }
            });
            heightAnimator.setDuration(600);
            heightAnimator.start();

            // Captured once before the animations start, because the listener rewrites width and
            // padding every frame; reading them live would compound the scale.
            final int size = checkIcon.getWidth();
            final int paddingSize = checkIcon.getPaddingLeft();
            // onGlobalLayout set topMargin to this same top, so the move starts without a jump.
            final int top = checkIcon.getTop();
            // Width, height and padding scale together. For example, a 200 px icon with 40 px
            // padding ends at 100 px with 20 px padding.
            ValueAnimator iconSizeAnimator = ValueAnimator.ofFloat(1f, 0.5f);
            iconSizeAnimator.setInterpolator(new DecelerateInterpolator());
            iconSizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float scale = (float) animation.getAnimatedValue();
                    int newSize = (int) (size * scale);
                    int newPadding = (int) (scale * paddingSize);
                    ViewGroup.LayoutParams lp = checkIcon.getLayoutParams();
                    lp.width = newSize;
                    lp.height = newSize;
                    checkIcon.setLayoutParams(lp);
                    checkIcon.setPadding(newPadding, newPadding, newPadding, newPadding);
                }
            });
            iconSizeAnimator.setDuration(600);
            iconSizeAnimator.start();

            ValueAnimator iconTopAnimator = ValueAnimator.ofInt(top, verticalMargin);
            iconTopAnimator.setInterpolator(new DecelerateInterpolator());
            iconTopAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int topMargin = (int) animation.getAnimatedValue();
                    // The cast relies on the icon's parent being a RelativeLayout, whose params
                    // onGlobalLayout installed.
                    RelativeLayout.LayoutParams lp =
                            (RelativeLayout.LayoutParams) checkIcon.getLayoutParams();
                    lp.topMargin = topMargin;
                    checkIcon.setLayoutParams(lp);
                }
            });
            iconTopAnimator.setDuration(600);
            iconTopAnimator.start();

            RelativeLayout.LayoutParams clp = (RelativeLayout.LayoutParams)savedMemView.getLayoutParams();
            // onGlobalLayout set this margin to the text's existing gap above the container
            // bottom, so the slide starts from where the text already sits.
            int bottom = clp.bottomMargin;
            ValueAnimator textMarginAnimator = ValueAnimator.ofInt(bottom, verticalMargin);
            textMarginAnimator.setInterpolator(new DecelerateInterpolator());
            textMarginAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)savedMemView.getLayoutParams();
                    int bottomMargin = (Integer)animation.getAnimatedValue();
                    lp.bottomMargin = bottomMargin;
                    savedMemView.setLayoutParams(lp);
                }
            });
            textMarginAnimator.setDuration(600);
            textMarginAnimator.start();

            handler.sendMessageDelayed(handler.obtainMessage(MSG_SLIDE_FINISHED), 600);
        }
    }

    /**
     * Builds "<cleaned> <number> <unit> <junks>" with the number in its own style, using parts [0]
     * and [1] from formatBytesParts. For parts such as "12.5" and "MB" the text reads as the
     * cleaned label, then 12.5 MB, then the junks label. Nothing is set while the fragment has no
     * context.
     */
    private void showSizeText(long junkSize) {
        if (getContext() != null) {
            String[] sizeParts = MemoryFormatter.formatBytesParts(junkSize);

            TextAppearanceSpan labelSpan = new TextAppearanceSpan(getContext(), R.style.BoostNormalText);
            TextAppearanceSpan numberSpan = new TextAppearanceSpan(getContext(), R.style.BoostNumberText);
            TextAppearanceSpan unitSpan = new TextAppearanceSpan(getContext(), R.style.BoostNormalText);
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            int start = ssb.length();
            ssb.append(cleanedLabel + " ");
            // Each span covers only the segment just appended, from start to the current length.
            ssb.setSpan(labelSpan, start, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            start = ssb.length();
            ssb.append(sizeParts[0]);
            ssb.setSpan(numberSpan, start, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            start = ssb.length();
            ssb.append(" " + sizeParts[1] + " " + junksLabel);
            ssb.setSpan(unitSpan, start, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            savedMemView.setText(ssb);
        }
    }

    /**
     * Hands infoContainer to the new adapter. A view can have only one parent, so it is first
     * removed from the fragment's layout. Returns early if the activity is gone or finishing.
     */
    private void showJunkList() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (infoContainer != null && infoContainer.getParent() != null) {
            ViewGroup parent = (ViewGroup)infoContainer.getParent();
            if (parent != null) {
                parent.removeView(infoContainer);
            }
        }
        adapter = new CleanResultAdapter(getActivity(), infoContainer);
        recyclerView.setAdapter(adapter);
        RateUsDialog.getInstance().showIfNeeded(getContext());
    }

    /**
     * The cast assumes the host is an AppCompatActivity. The action bar hidden here is shown again
     * in showResultAnimation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (((AppCompatActivity)getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
        }
        cleanedLabel = getContext().getResources().getString(R.string.label_cleaned);
        junksLabel = getContext().getResources().getString(R.string.label_junks);
        handler = new CleanHandler(this);
        verticalMargin = getContext().getResources().getDimensionPixelSize(R.dimen.boost_info_container_vertical_margin);
        cardSpace = getResources().getDimensionPixelSize(R.dimen.card_space);
        final View view = inflater.inflate(R.layout.junk_clean_fragment, container, false);
        animationView = view.findViewById(R.id.junk_clean_view);
        savedMemView = view.findViewById(R.id.saved_mem_size);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The first item gets no top or side inset and the others get cardSpace on top and twice
        // that on the sides. The last item gets a double bottom. With cardSpace 8, a middle item
        // gets 8 top, 16 sides and 8 bottom, and the last gets 16 bottom. A single item is both
        // first and last: 0 top and 16 bottom.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int pos = parent.getChildAdapterPosition(view);
                int count = parent.getAdapter().getItemCount();
                outRect.top = pos == 0 ? 0 : cardSpace;
                outRect.left = outRect.right = pos == 0 ? 0 : cardSpace * 2;
                outRect.bottom = pos == count - 1 ? cardSpace * 2 : cardSpace;
            }
        });
        checkIcon = view.findViewById(R.id.yes);
        if (getArguments() != null) {
            junkSize = getArguments().getLong("size");
        } else {
            junkSize = 0;
        }

        infoContainer = view.findViewById(R.id.clean_info_container);
        // With nothing to clean, the result phase starts at once.
        if (junkSize == 0) {
            startAnimations();
        } else {
            animationView.start();
            List<Bitmap> list = new ArrayList<>();
            list.add(BitmapFactory.decodeResource(getResources(), R.mipmap.mem_junk));
            list.add(BitmapFactory.decodeResource(getResources(), R.mipmap.log_files));
            list.add(BitmapFactory.decodeResource(getResources(), R.mipmap.tmp_files));
            list.add(BitmapFactory.decodeResource(getResources(), R.mipmap.cache_garbage));
            list.add(BitmapFactory.decodeResource(getResources(), R.mipmap.not_installation));
            // The animation view runs until something calls stopAnim; its over-listener then moves
            // on to startAnimations.
            animationView.addBitmaps(list);
            animationView.setOnAnimOverListener(new JunkCleanAnimationView.AnimOverListener() {
                @Override
                public void onAnimOver() {
                    startAnimations();
                }
            });
            // The timer task runs on the Timer thread, so its work is posted to the main-thread
            // handler before it touches ready or the view. The posted runnable cancels the timer
            // after it runs. Together with onEvent, this keeps the animation going for at least 5
            // seconds and until the clean is reported.
            long interval = 5000;
            final Timer timer = new Timer();
            Log.d("NewJunkCleanFragment", "start timer");
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("NewJunkCleanFragment", "stop timer");
                            if (ready) {
                                animationView.stopAnim();
                            } else {
                                ready = true;
                            }
                            timer.cancel();
                        }
                    });
                }
            }, interval, interval);
        }
        // Runs once, on the first layout, and then removes itself. On API 16 and later it uses
        // removeOnGlobalLayoutListener; older releases only have the older name. It replaces the
        // icon and text params with explicit RelativeLayout params that keep their current
        // positions, so showResultAnimation can animate margins.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // Fixes the icon at its measured size and centres it horizontally, with a top
                // margin equal to its current top, so it does not move.
                RelativeLayout.LayoutParams lp = new RelativeLayout
                        .LayoutParams(checkIcon.getWidth(), checkIcon.getHeight());
                lp.setMargins(0, checkIcon.getTop(), 0, 0);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                checkIcon.setLayoutParams(lp);

                // Pins the text to the container bottom with a margin equal to its current gap, so
                // it stays where it is. textMarginAnimator can then slide it by changing
                // bottomMargin.
                int bottomMargin = infoContainer.getHeight() - savedMemView.getBottom();
                RelativeLayout.LayoutParams textParams = new RelativeLayout
                        .LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textParams.setMargins(0, 0, 0, bottomMargin);
                textParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                savedMemView.setLayoutParams(textParams);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the cleaning animation and frees the adapter when the view goes away; the adapter
        // exists only if showJunkList ran.
        animationView.cancelAnim();
        if (adapter != null) {
            adapter.release();
        }
    }

    /**
     * The second half of the gate shared with the timer. It is delivered on the main thread, like
     * the timer's posted runnable. The event is sticky, so one posted while this fragment was
     * paused arrives when it resumes; it is removed once taken.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(JunkCleanedEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        if (ready) {
            animationView.stopAnim();
        } else {
            ready = true;
        }
    }

    @Override
    public void onPause() {
        // Unregistering here balances the register in onResume. EventBus rejects a second
        // registration of the same subscriber, so the two calls must stay paired.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Registered only while resumed; a JunkCleanedEvent posted in between is kept sticky and
        // delivered here.
        EventBus.getDefault().register(this);
        super.onResume();
    }
}
