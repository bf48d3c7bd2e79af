/*
 * Runs a CPU cooling screen. When the view is created it reads the current temperature and shows a
 * "cooling down" label. Once the layout has been measured, it either starts a running-app scan or,
 * if the device is already at best status, jumps straight to the finish step. A static Handler
 * subclass receives scan and kill progress messages on the main looper and chains the timed steps:
 * a wait, a hot-to-cool colour fade of the header, the icon reveal, the header shrink and finally
 * a result adapter. CpuTemperatureEvent updates lower lowestTemp while cooling is in progress, and
 * the drop from initialTemp is shown at the end.
 */
package fast.junk.cleaner.cooler;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fast.junk.cleaner.R;
import fast.junk.cleaner.adapter.CoolerResultAdapter;
import fast.junk.cleaner.manager.BackgroundTaskManager;
import fast.junk.cleaner.model.memory.AppProcessInfo;
import fast.junk.cleaner.model.memory.MemoryScanner;
import fast.junk.cleaner.model.CoolingDownEvent;
import fast.junk.cleaner.model.CpuTemperatureEvent;
import fast.junk.cleaner.prefs.SettingsStore;
import fast.junk.cleaner.util.Logger;
import fast.junk.cleaner.util.RateUsDialog;
import fast.junk.cleaner.util.TemperatureUtil;
import fast.junk.cleaner.views.CoolerView;
import fast.junk.cleaner.widgets.DecayCosineInterpolator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CpuCoolerFragment extends Fragment {
    private static final String TAG = "CpuCoolerFragment";


    /**
     * Argument key under which newInstance stores bestStatus and onCreateView reads it back.
     */
    private static final String KEY_BEST_STATUS = "best_status";
    private View tempInfoContainer;
    private TextView infoText;
    private RecyclerView recyclerView;
    private ImageView coolerIcon;
    /**
     * Pixel margin used both as the resting top margin of the icon and the bottom margin of the
     * text after the reveal, and as a term in the shrunken header height.
     */
    private int verticalMargin;
    private int hotColor, coolColor;
    /**
     * When true, the scan, kill, wait and colour fade are skipped, the header starts in coolColor
     * and the cooler view is hidden.
     */
    private boolean bestStatus;
    /**
     * Set by revealCooler so that later temperature events can no longer replace the result text
     * with the cooling label.
     */
    private boolean animationDone = false;
    private CoolerView coolerView;
    private CoolerResultAdapter appAdapter;
    /**
     * Filled one entry per MSG_ON_GET_APP message during the scan, then passed whole to startKill.
     * The field survives view recreation, so entries from an earlier scan stay in it.
     */
    private List<AppProcessInfo> appList;
    private int cardSpacing;
    private MessageHandler handler;
    private String containerLabel;

    /**
     * initialTemp is the reading taken at view creation. lowestTemp starts equal to it and only
     * ever decreases. The result text shows their difference.
     */
    public float initialTemp;
    public float lowestTemp;

    public static CpuCoolerFragment newInstance(boolean bestStatus) {
        CpuCoolerFragment fragment = new CpuCoolerFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_BEST_STATUS, bestStatus);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds "label + temperature" with a separate text style on each part. It does nothing
     * without a context or after revealCooler has run, so a late temperature event cannot
     * overwrite the result.
     */
    private void showCoolingLabel() {
        Context ctx = getContext();
        if (ctx == null || animationDone) {
            return;
        }
        TextAppearanceSpan labelStyle = new TextAppearanceSpan(getContext(), R.style.TempLabelStyle);
        TextAppearanceSpan numStyle = new TextAppearanceSpan(getContext(), R.style.TempNumStyleWhite);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // The builder is empty here, so start is 0. Each span runs from where its text began to
        // the current length and therefore covers exactly the text just appended.
        int start = ssb.length();
        ssb.append(ctx.getString(R.string.cooling_down_label));
        ssb.setSpan(labelStyle, start, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        int start2 = ssb.length();
        ssb.append(TemperatureUtil.formatTemperature(ctx, lowestTemp));
        ssb.setSpan(numStyle, start2, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        infoText.setText(ssb);
    }

    private void addAppItem(AppProcessInfo info) {
        appList.add(info);
    }

    private void onGetStarted() {

    }

    /**
     * Hands the collected processes to the kill step. Progress comes back through a new
     * MessageHandler created on this same main-thread looper, and its MSG_ON_BOOST_FINISHED
     * message starts the timed finish sequence.
     */
    private void onGetFinished() {
        MemoryScanner.instance.startKill(appList, new MessageHandler(this));
    }

    private void onBoostStarted() {

    }

    /**
     * Unless bestStatus is set, this stops the cooler and shrinks and fades it out over 400 ms.
     * The check icon then pops in after a 600 ms delay, over 600 ms, with a decaying cosine
     * overshoot. animationDone is set before showResultText, so the result text stays in place.
     */
    private void revealCooler() {
        if (!bestStatus) {
            coolerView.stopCooling();
            ObjectAnimator expandX = ObjectAnimator.ofFloat(coolerView, "scaleX", 1.0f, 0.2f);
            ObjectAnimator expandY = ObjectAnimator.ofFloat(coolerView, "scaleY", 1.0f, 0.2f);
            ObjectAnimator expandA = ObjectAnimator.ofFloat(coolerView, "alpha", 1.0f, 0.0f);
            expandX.setInterpolator(new DecelerateInterpolator());
            expandY.setInterpolator(new DecelerateInterpolator());
            expandX.setDuration(400);
            expandY.setDuration(400);
            expandA.setDuration(400);
            expandX.start();
            expandY.start();
            expandA.start();
        }
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(coolerIcon, "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(coolerIcon, "scaleY", 0.2f, 1.0f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(coolerIcon, "alpha", 0f, 1.0f);
        scaleX.setInterpolator(new DecayCosineInterpolator(0.2, 12));
        scaleY.setInterpolator(new DecayCosineInterpolator(0.2, 12));
        scaleX.setStartDelay(600);
        scaleY.setStartDelay(600);
        alpha.setStartDelay(600);
        scaleX.setDuration(600);
        scaleY.setDuration(600);
        alpha.setDuration(600);

        scaleX.start();
        scaleY.start();
        alpha.start();
        animationDone = true;
        showResultText();
    }

    /**
     * Starts four 600 ms animators that run together: the header shrinks, the icon halves in size
     * and moves to the top, and the text slides down to its margin.
     */
    private void animateResultReveal() {
        // animate scaling up the container.
        int containerTarget = infoText.getHeight() + coolerIcon.getHeight() / 2 + 3 * verticalMargin;
        ValueAnimator containerReveal = ValueAnimator.ofInt(tempInfoContainer.getHeight(), containerTarget);
        containerReveal.setInterpolator(new DecelerateInterpolator());
        containerReveal.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = tempInfoContainer.getLayoutParams();
                params.height = (int) animation.getAnimatedValue();
                tempInfoContainer.setLayoutParams(params);
            }
        });
        containerReveal.setDuration(600);
        containerReveal.start();

        // animate scaling down the cooler icon.
        final int width = coolerIcon.getWidth();
        final int padding = coolerIcon.getPaddingLeft();
        ValueAnimator iconReveal = ValueAnimator.ofFloat(1.0f, 0.5f);
        iconReveal.setInterpolator(new DecelerateInterpolator());
        iconReveal.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //scale down the cooler icon.
                float ratio = (float) animation.getAnimatedValue();
                int scaledWidth = (int) (width * ratio);
                int scaledPadding = (int) (padding * ratio);


                ViewGroup.LayoutParams params = coolerIcon.getLayoutParams();
                params.width = scaledWidth;
                // Height is set from the width, so the icon stays square as it shrinks.
                params.height = scaledWidth;
                coolerIcon.setLayoutParams(params);
                coolerIcon.setPadding(scaledPadding, scaledPadding, scaledPadding, scaledPadding);
            }
        });
        iconReveal.setDuration(600);
        iconReveal.start();

        // animate moving up the cooler icon.
        final int originTop = coolerIcon.getTop();
        // The cast to RelativeLayout.LayoutParams relies on onGlobalLayout having already replaced
        // the icon's params. The topMargin animates from the current top to verticalMargin.
        ValueAnimator iconMove = ValueAnimator.ofInt(originTop, verticalMargin);
        iconMove.setInterpolator(new DecelerateInterpolator());
        iconMove.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int top = (int) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coolerIcon.getLayoutParams();
                params.topMargin = top;
                coolerIcon.setLayoutParams(params);
            }
        });
        iconMove.setDuration(600);
        iconMove.start();

        // animate moving up the info text.
        final int textTarget = verticalMargin;
        // These are the bottom-aligned params set in onGlobalLayout, so bottomMargin is the text's
        // current distance from the header bottom.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) infoText.getLayoutParams();
        final int infoTextCurr = params.bottomMargin;
        ValueAnimator spotReveal = ValueAnimator.ofInt(infoTextCurr, textTarget);
        spotReveal.setInterpolator(new DecelerateInterpolator());
        spotReveal.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int bottom = (int) animation.getAnimatedValue();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) infoText.getLayoutParams();
                params.bottomMargin = bottom;
                infoText.setLayoutParams(params);
            }
        });
        spotReveal.setDuration(600);
        spotReveal.start();
    }

    /**
     * The cooler time is recorded even if the activity is finishing. The rest only runs while the
     * activity is alive.
     */
    private void showResults() {
        Context ctx = getContext();
        if (ctx != null) {
            SettingsStore pref = new SettingsStore(ctx);
            pref.recordCoolerTime();
        }
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // The header is detached first because a View that still has a parent cannot be added to
        // another ViewGroup. The adapter is then given this header view.
        if (tempInfoContainer != null && tempInfoContainer.getParent() != null) {
            ViewGroup vp = (ViewGroup) tempInfoContainer.getParent();
            if (vp != null) {
                vp.removeView(tempInfoContainer);
            }
        }
        appAdapter = new CoolerResultAdapter(getActivity(), tempInfoContainer);
        recyclerView.setAdapter(appAdapter);

        RateUsDialog.getInstance().showIfNeeded(getContext());
    }

    /**
     * Fades from hotColor to coolColor over 4000 ms, matching the 4000 ms delay before
     * MSG_COOLER_FINISHED. Each frame posts a CoolingDownEvent carrying the same colour and paints
     * the header with it. Frames after the activity is gone are ignored.
     */
    private void animateColorFade() {
        if (getContext() != null) {
            ValueAnimator colorAnimation = new ValueAnimator();
            colorAnimation.setIntValues(hotColor, coolColor);
            colorAnimation.setEvaluator(new ArgbEvaluator());
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    if (getActivity() == null) {
                        return;
                    }
                    int color = (int) animator.getAnimatedValue();
                    EventBus.getDefault().post(new CoolingDownEvent(color));
                    tempInfoContainer.setBackgroundColor(color);
                }

            });
            colorAnimation.setDuration(4000);
            colorAnimation.start();
        }
    }

    private void showResultText() {
        if (getContext() == null) {
            return;
        }
        // For example, an initial reading of 45.0 and a lowest of 41.5 give 3.5, which shows the
        // dropped label with that amount. A drop of zero or less shows the generic result message
        // instead.
        float lowered = initialTemp - lowestTemp;
        TextAppearanceSpan labelStyle = new TextAppearanceSpan(getContext(), R.style.DroppedTempLabelStyle);
        TextAppearanceSpan numStyle = new TextAppearanceSpan(getContext(), R.style.DroppedTempNumStyle);
        if (lowered > 0) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            int start = ssb.length();
            ssb.append(getString(R.string.dropped_label));
            ssb.setSpan(labelStyle, start, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            int start2 = ssb.length();
            ssb.append(TemperatureUtil.formatTemperature(getContext(), lowered));
            ssb.setSpan(numStyle, start2, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            infoText.setText(ssb);
        } else {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            int start = ssb.length();
            ssb.append(getString(R.string.cooler_result_message));
            ssb.setSpan(labelStyle, start, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            infoText.setText(ssb);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // getArguments is assumed non-null, which holds when the fragment is built through
        // newInstance.
        bestStatus = args.getBoolean(KEY_BEST_STATUS);
        verticalMargin = getContext().getResources().getDimensionPixelSize(R.dimen.boost_info_container_vertical_margin);
        hotColor = getContext().getResources().getColor(R.color.temp_red_hot);
        coolColor = getContext().getResources().getColor(R.color.colorPrimary);
        final View view = inflater.inflate(R.layout.fragment_cpu_cooler, container, false);
        coolerIcon = view.findViewById(R.id.yes);
        infoText = view.findViewById(R.id.cooling_info);
        tempInfoContainer = view.findViewById(R.id.temp_info_container);
        coolerView = view.findViewById(R.id.cooler_viewgroup);
        // Cooling always starts here; in the best-status case the view is then just hidden.
        coolerView.startCooling();
        tempInfoContainer.setBackgroundColor(bestStatus ? coolColor : hotColor);
        if (bestStatus) {
            coolerView.setVisibility(View.INVISIBLE);
        }

        // Both readings start equal, so the cooling label first shows the current temperature.
        initialTemp = BackgroundTaskManager.getInstance().getTemperature();
        lowestTemp = initialTemp;
        showCoolingLabel();

        if (appList == null) {
            appList = new ArrayList<>();
        }
        cardSpacing = getResources().getDimensionPixelSize(R.dimen.card_space);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The first item gets no top or side inset. Every other item gets cardSpacing on top and
        // twice that on each side. The last item gets twice cardSpacing at the bottom, and all
        // others get cardSpacing. For example, with spacing 8, a middle item gets 8/16/16/8. A
        // single item is both first and last, so it gets 0/0/0/16.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int loc = parent.getChildAdapterPosition(view);
                int count = parent.getAdapter().getItemCount();
                outRect.top = (loc == 0) ? 0 : cardSpacing;
                outRect.right = outRect.left = (loc == 0) ? 0 : cardSpacing * 2;
                outRect.bottom = (loc == count - 1) ? cardSpacing * 2 : cardSpacing;
            }
        });
        handler = new MessageHandler(this);
        containerLabel = getString(R.string.temp_info_container);
        // Runs once, after the first measure, because it removes itself. Measured sizes are needed
        // to place the icon and text before any animation reads them.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // Places the icon as far below the cooler's top as it is in from each side. For
                // example, a 300 px cooler and a 100 px icon give margin 100, so the top margin is
                // coolerView.getTop() + 100.
                int margin = (coolerView.getWidth() - coolerIcon.getWidth()) / 2;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(coolerIcon.getWidth(), coolerIcon.getHeight());
                params.setMargins(0, margin + coolerView.getTop(), 0, 0);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

                coolerIcon.setLayoutParams(params);

                // The text is switched to bottom-aligned params while keeping its current distance
                // from the header bottom. animateResultReveal later animates this bottomMargin.
                int bottom = tempInfoContainer.getHeight() - infoText.getBottom();
                RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                infoParams.setMargins(0, 0, 0, bottom);
                infoParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                infoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                infoText.setLayoutParams(infoParams);
                // scan running apps first, unless the device is already in its best state
                if (!bestStatus) {
                    MemoryScanner.instance.startScan(handler);
                } else {
                    // The best-status path jumps straight to the reveal step, skipping the scan,
                    // the kill, the 5 s wait and the colour fade.
                    handler.sendMessage(handler.obtainMessage(MessageHandler.MSG_COOLER_FINISHED));
                }
            }
        });
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // appAdapter exists only once showResults has run, so this check skips views torn down
        // before the results appeared.
        if (appAdapter != null) {
            appAdapter.unregisterEvents();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CpuTemperatureEvent temp) {
        // The event payload is only logged; the new reading is taken from BackgroundTaskManager.
        Logger.logDebug(TAG, "OnGetCpuTemperature:" + temp.temperature);
        // While cooling, only a new minimum updates the label, so the displayed temperature never
        // rises.
        if (!bestStatus) {
            float newTemp = BackgroundTaskManager.getInstance().getTemperature();
            if (newTemp < lowestTemp) {
                lowestTemp = newTemp;
                showCoolingLabel();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Events are received only between onResume and onPause. Readings sent while paused are
        // not seen.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    /**
     * Holds the fragment weakly, so pending delayed messages do not keep it alive. Each message is
     * dropped once the fragment has been collected. Codes 0 to 5 are scan and kill progress; codes
     * 1000 and above form the fragment's own timeline.
     */
    private static final class MessageHandler extends Handler {

        private static final int MSG_ON_GET_STARTED = 0;
        private static final int MSG_ON_GET_APP = 1;
        private static final int MSG_ON_GET_FINISHED = 2;
        private static final int MSG_ON_BOOST_START = 3;
        private static final int MSG_ON_BOOST_IN_PROGRESS = 4;
        private static final int MSG_ON_BOOST_FINISHED = 5;
        private static final int MSG_COOLER_DELAY = 1000;
        private static final int MSG_COOLER_FINISHED = 1001;
        private static final int MSG_START_REVEAL_RESULT_ANIM = 1002;
        private static final int MSG_START_SHOW_RESULT = 1003;

        private WeakReference<CpuCoolerFragment> fragmentRef;

        public MessageHandler(CpuCoolerFragment fragment) {
            super();
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CpuCoolerFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case MSG_ON_GET_STARTED:
                    Logger.logDebug(TAG, "MSG_ON_GET_STARTED");
                    fragment.onGetStarted();
                    break;

                case MSG_ON_GET_APP:
                    Logger.logDebug(TAG, "MSG_ON_GET_APP");
                    // The AppProcessInfo comes in the message's obj field and is appended to
                    // appList.
                    AppProcessInfo info = (AppProcessInfo) msg.obj;
                    fragment.addAppItem(info);
                    break;

                case MSG_ON_GET_FINISHED:
                    Logger.logDebug(TAG, "MSG_ON_GET_FINISHED");
                    fragment.onGetFinished();
                    break;

                case MSG_ON_BOOST_START:
                    Logger.logDebug(TAG, "MSG_ON_BOOST_START");
                    fragment.onBoostStarted();
                    break;

                case MSG_ON_BOOST_IN_PROGRESS:
                    Logger.logDebug(TAG, "MSG_ON_BOOST_IN_PROGRESS");
                    break;

                case MSG_ON_BOOST_FINISHED:
                    Logger.logDebug(TAG, "MSG_ON_BOOST_FINISHED");
                    // From here the finish sequence is a 5000 ms wait, a 4000 ms fade, 1200 ms for
                    // the icon reveal, then 600 ms for the header animation before the results
                    // appear. That totals 10.8 s.
                    sendMessageDelayed(obtainMessage(MessageHandler.MSG_COOLER_DELAY), 5000);
                    break;

                case MSG_COOLER_DELAY:
                    Logger.logDebug(TAG, "MSG_COOLER_DELAY");
                    fragment.animateColorFade();
                    // The delay equals the fade duration, so the reveal starts as the colour
                    // reaches coolColor.
                    sendMessageDelayed(obtainMessage(MSG_COOLER_FINISHED), 4000);
                    break;

                case MSG_COOLER_FINISHED:
                    Logger.logDebug(TAG, "MSG_COOLER_FINISHED");
                    fragment.revealCooler();
                    // 1200 ms covers the icon's 600 ms start delay plus its 600 ms animation.
                    sendMessageDelayed(obtainMessage(MSG_START_REVEAL_RESULT_ANIM), 1200);
                    break;

                case MSG_START_REVEAL_RESULT_ANIM:
                    Logger.logDebug(TAG, "MSG_START_REVEAL_RESULT_ANIM");
                    fragment.animateResultReveal();
                    // The delay matches the 600 ms reveal animators, so the header is detached
                    // only after it has finished shrinking.
                    sendMessageDelayed(obtainMessage(MSG_START_SHOW_RESULT), 600);
                    break;

                case MSG_START_SHOW_RESULT:
                    Logger.logDebug(TAG, "MSG_START_SHOW_RESULT");
                    fragment.showResults();
                    break;
            }
        }
    }
}
