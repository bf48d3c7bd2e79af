/*
 * Shows a lock-screen panel with a ticking clock, a styled app name, a shimmer animation, three
 * shortcut buttons, an overflow menu and one ad slot. onCreateView inflates the layout, caches the
 * views the other methods write to, starts the shimmer, wires the buttons and asks
 * ScreenLockAdModel for an ad. Whichever ad callback fires binds a card and swaps it into
 * adContainer. onResume builds the Timer and onPause cancels it, so the two must stay paired. The
 * timer thread only posts to mainHandler, which updates the clock views on the main thread, and
 * the EventBus registration spans onCreate to onDestroy.
 */
package fast.junk.cleaner.cooler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.duapps.ad.DuNativeAd;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import fast.junk.cleaner.R;
import fast.junk.cleaner.activities.BoostActivity;
import fast.junk.cleaner.activities.CoolerActivity;
import fast.junk.cleaner.activities.JunkCleanActivity;
import fast.junk.cleaner.manager.ScreenLockAdModel;
import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.events.UpdateTrickleTimeEvent;
import fast.junk.cleaner.prefs.SettingsStore;
import fast.junk.cleaner.tags.ConfContainerHolderSingleton;
import fast.junk.cleaner.widgets.AspectRatioImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A simple {@link Fragment} subclass.
 */
public class ScreenLockFragment extends Fragment {
    /**
     * Cached in onCreateView; the clock runnable writes timeView and dateView, and
     * applyAppNameStyle writes appNameView.
     */
    private TextView timeView;
    private TextView dateView;
    private TextView appNameView;
    private View topBar;

    /**
     * Ad slot; each ad callback empties it before adding its own view, so after any callback it
     * holds one ad view.
     */
    private FrameLayout adContainer;

    /**
     * A new Timer is made in each onResume because a cancelled java.util.Timer cannot schedule
     * further tasks.
     */
    private Timer timer;
    /**
     * Bound to the main looper so the Timer thread can hand view updates to the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Started in onCreateView and cancelled in onDestroy.
     */
    private Shimmer shimmerAnimator;
    private ShimmerTextView shimmerText;

    public static ScreenLockFragment newInstance() {
        return new ScreenLockFragment();
    }

    /**
     * Fills the card from the ad's text and image URLs, registers the whole card as the click
     * target, then makes it visible; a null or unloaded ad returns before any view is touched.
     */
    private void bindNativeAd(View containerView, DuNativeAd ad) {
        if (ad == null || !ad.isAdLoaded()) {
            return;
        }

        CardView cardView = containerView.findViewById(R.id.native_ad_card);
        ImageView adCoverImage = containerView.findViewById(R.id.coverImage);
        ImageView adIcon = containerView.findViewById(R.id.icon);
        TextView adTitle = containerView.findViewById(R.id.title);
        AppCompatButton adCta = containerView.findViewById(R.id.action_btn);
        RelativeLayout adChoiceContainer = containerView.findViewById(R.id.ad_choice_container);
        TextView adDetail = containerView.findViewById(R.id.detail);

        // Glide loads both images asynchronously with the fragment's context; centerCrop fills
        // each ImageView while keeping the image's proportions.
        Glide.with(getContext()).load(ad.getIconUrl()).centerCrop().into(adIcon);
        Glide.with(getContext()).load(ad.getImageUrl()).centerCrop().into(adCoverImage);

        adTitle.setText(ad.getTitle());
        adDetail.setText(ad.getShortDesc());
        adCta.setText(ad.getCallToAction());

        ad.registerViewForInteraction(cardView);
        cardView.setVisibility(View.VISIBLE);
    }

    /**
     * Same early returns as bindNativeAd: a null ad or a failed isAdLoaded() check leaves the card
     * as inflated.
     */
    private void bindFacebookAd(final View containerView, final NativeAd ad) {
        if (ad == null)
            return;

        if (!ad.isAdLoaded())
            return;

        // 1. find views
        CardView cardView = containerView.findViewById(R.id.native_ad_card);
        AspectRatioImageView adCoverImage = containerView.findViewById(R.id.coverImage);
        ImageView adIcon = containerView.findViewById(R.id.icon);
        TextView adTitle = containerView.findViewById(R.id.title);
        AppCompatButton adCall2Action = containerView.findViewById(R.id.action_btn);
        RelativeLayout adChoiceContainer = containerView.findViewById(R.id.ad_choice_container);
        TextView adDesc = containerView.findViewById(R.id.detail);

        // 2. bind data
        {
            // The icon goes through NativeAd's own downloader, while the cover below is loaded
            // with Glide.
            NativeAd.downloadAndDisplayImage(ad.getAdIcon(), adIcon); // bind icon
            NativeAd.Image facebookCoverImage = ad.getAdCoverImage();
            Log.d("ScreenLockFragment", "adCoverImage: w:" + facebookCoverImage.getWidth() + ", H:" + facebookCoverImage.getHeight());
            // Passes the cover's pixel width and height as the view's X and Y ratio values, e.g.
            // 1200 and 628, then postInvalidate requests a redraw so the new values take effect.
            adCoverImage.setXRatio(facebookCoverImage.getWidth());
            adCoverImage.setYRatio(facebookCoverImage.getHeight());
            adCoverImage.postInvalidate();

            Glide.with(getContext()).load(facebookCoverImage.getUrl()).centerCrop().into(adCoverImage); // bind cover
            // bind Facebook logo
            {
                // Inserted as the first child of the container, ahead of any children the layout
                // already declares there.
                AdChoicesView adChoicesView = new AdChoicesView(getContext(), ad, true);

                adChoiceContainer.addView(adChoicesView, 0);
            }

            // bind texts
            adTitle.setText(ad.getAdTitle());
            adDesc.setText(ad.getAdBody());
            adCall2Action.setText(ad.getAdCallToAction());
        }

        // 3. bind event
        {
            // The flag picks the click target: true registers the whole card, false only the
            // call-to-action button; the same value is sent to AnalyticsTracker before
            // registration.
            boolean withLargeInteraction = ConfContainerHolderSingleton.largeInteractionForLockNative();
            AnalyticsTracker.trackLockNative(withLargeInteraction);

            View clickableView = withLargeInteraction ? cardView : adCall2Action;

            ad.registerViewForInteraction(clickableView);
        }

        // 4. show the card
        {
            cardView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the app name from two string resources, each wrapped in its own TextAppearanceSpan,
     * so the two parts render in different styles in one TextView. Each span runs from the builder
     * length before the append to the length after, e.g. a 5-character first part gets span [0,5)
     * and the second part starts at index 5.
     */
    private void applyAppNameStyle() {
        Context ctx = getContext();
        TextAppearanceSpan superNameSpan = new TextAppearanceSpan(ctx, R.style.SplashNameSuper);
        TextAppearanceSpan cleanerNameSpan = new TextAppearanceSpan(ctx, R.style.SplashNameCleaner);

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        {
            int spanStartIdx = ssb.length();
            ssb.append(getResources().getString(R.string.splash_app_name_super));
            ssb.setSpan(superNameSpan, spanStartIdx, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        {
            int spanStartIdx = ssb.length();
            ssb.append(getResources().getString(R.string.splash_app_name_cleaner));
            ssb.setSpan(cleanerNameSpan, spanStartIdx, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        appNameView.setText(ssb);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with unregister(this) in onDestroy; keep both calls in step.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_screen_lock, container, false);

        timeView = rootView.findViewById(R.id.time);
        dateView = rootView.findViewById(R.id.date);
        appNameView = rootView.findViewById(R.id.app_name);
        topBar = rootView.findViewById(R.id.top_bar);
        adContainer = rootView.findViewById(R.id.native_ad_container);
        shimmerText = rootView.findViewById(R.id.shimmer_text);

        shimmerAnimator = new Shimmer();
        // Each left-to-right sweep lasts 1600 ms, with no delay before the first.
        shimmerAnimator.setDuration(1600L).setStartDelay(0L).setDirection(Shimmer.ANIMATION_DIRECTION_LTR);
        shimmerAnimator.start(shimmerText);

        // Each of the three buttons finishes the host activity if it is still attached, then
        // starts its target activity tagged with entry_point ScreenLock, using the view's context
        // because getActivity() may be null.
        rootView.findViewById(R.id.btn_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }

                Intent i = new Intent(v.getContext(), JunkCleanActivity.class);
                i.putExtra("entry_point", "ScreenLock");
                v.getContext().startActivity(i);
            }
        });

        rootView.findViewById(R.id.btn_boost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }

                Intent i = new Intent(v.getContext(), BoostActivity.class);
                i.putExtra("entry_point", "ScreenLock");
                v.getContext().startActivity(i);
            }
        });

        rootView.findViewById(R.id.btn_cooler).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }

                Intent i = new Intent(v.getContext(), CoolerActivity.class);
                i.putExtra("entry_point", "ScreenLock");
                v.getContext().startActivity(i);
            }
        });

        // The callback can arrive after the view is gone; the DuNativeAd and NativeAd paths check
        // getContext() for null before inflating, and each path swaps its view in only after
        // binding it.
        ScreenLockAdModel.getInstance().requestAd(new ScreenLockAdModel.ScreenLockAdCallback() {
            @Override
            public void onDuAdReady(@Nullable DuNativeAd adData) {
                Log.d("temp", "onAdLoaded ... dududu");
                Context ctx = getContext();
                if (ctx == null)
                    return;

                if (adData == null)
                    return;

                // Inflated with adContainer for layout params but not attached; removeAllViews
                // then addView replace any earlier ad.
                View duView = LayoutInflater.from(ctx).inflate(R.layout.card_native_ad_du_lock_screen, adContainer, false);
                bindNativeAd(duView, adData);

                adContainer.removeAllViews();
                adContainer.addView(duView);
            }

            @Override
            public void onFbAdReady(@Nullable NativeAd adData) {
                Context ctx = getContext();
                if (ctx == null)
                    return;

                // A null adData still reaches this point; bindFacebookAd then returns without
                // binding, yet the inflated layout still replaces the container's content.
                View fbView = LayoutInflater.from(ctx).inflate(R.layout.card_native_ad_medium_lock_screen, adContainer, false);
                bindFacebookAd(fbView, adData);

                adContainer.removeAllViews();
                adContainer.addView(fbView);
            }

            @Override
            public void onAdmobAdReady(@Nullable AdView adView) {
                if (adView == null)
                    return;

                adContainer.removeAllViews();

                // A View can have only one parent, so the AdView is detached from any earlier
                // container first; otherwise addView would throw IllegalStateException.
                if (adView.getParent() != null) {
                    ViewGroup parentView = (ViewGroup) adView.getParent();
                    if (parentView != null)
                        parentView.removeView(adView);
                }

                adContainer.addView(adView);
            }
        });

        // The turn-off item stores the screen lock as disabled, reports it, and finishes the
        // activity; onMenuItemClick returns false for every item, leaving the click unconsumed.
        rootView.findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PopupMenu popupMenu = new PopupMenu(getContext(), v);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.action_turn_off) {
                            Activity ctx = getActivity();

                            if (ctx != null) {
                                SettingsStore settingsStore = new SettingsStore(ctx);
                                settingsStore.setScreenLockEnabled(false);


                                AnalyticsTracker.trackDisableSmartLock("Setting");

                                ctx.finish();
                            }
                        }
                        return false;
                    }
                });

                popupMenu.inflate(R.menu.smart_lock_menu);
                popupMenu.show();
            }
        });

        applyAppNameStyle();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        // Stops the shimmer animation started in onCreateView.
        shimmerAnimator.cancel();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateTrickleTimeEvent event) {
        Log.d("ScreenLockFragment", "onEvent UpdateTrickleTimeEvent");
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the ticking while paused; the next onResume builds a new Timer.
        timer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();

        timer = new Timer();
        // Delay 0 fills the clock at once, then it repeats every 1000 ms. The TimerTask runs on
        // the Timer's own thread, so it only posts to mainHandler, and the text views are touched
        // on the main thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Date d = new Date();
                        // H:mm is a 24-hour time without a leading zero on the hour, e.g. 9:05 or
                        // 21:05; the date view gets two lines, the weekday abbreviation and then
                        // zero-padded MM/dd, all in the default locale.
                        String timeText = new SimpleDateFormat("H:mm").format(d);
                        String weekdayText = new SimpleDateFormat("EEE").format(d);
                        String dateStr = new SimpleDateFormat("MM/dd").format(d);

                        timeView.setText(timeText);
                        dateView.setText(weekdayText + "\n" + dateStr);
                    }
                });

            }
        }, 0, 1000);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
