/*
 * Runs a one-tap memory boost as an overlay. After an intro scale-up, a bobbing rocket and
 * scrolling stars play while MemoryScanner scans and then kills processes, reporting back through
 * ActivityHandler messages. The result appears only when both a 5-second minimum from creation and
 * the boost-finished message have occurred, and whichever comes second calls loadAd. loadAd asks
 * FastBoostAdModel for an ad: with none it reveals the message at once, otherwise it adds the ad
 * view and reveals once that view is laid out. The reveal expands the message panel, launches the
 * rocket off screen and shows the freed size.
 */
package fast.junk.cleaner.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;

import fast.junk.cleaner.R;
import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.manager.FastBoostAdModel;
import fast.junk.cleaner.model.memory.AppProcessInfo;
import fast.junk.cleaner.model.memory.MemoryScanner;
import fast.junk.cleaner.prefs.SettingsStore;
import fast.junk.cleaner.tags.ConfContainerHolderSingleton;
import fast.junk.cleaner.util.Logger;
import fast.junk.cleaner.util.MemoryFormatter;
import fast.junk.cleaner.widgets.AspectRatioImageView;
import fast.junk.cleaner.widgets.StarCircleView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Boost activity from shortcuts
 */
public class FastBoostActivity extends BaseActivity {

  /**
   * Scrolls the star view vertically. It is created in startRocketAnimation and cancelled by
   * revealMessage or onDestroy.
   */
  private ValueAnimator starAnimator;

  private ImageView rocketImage;
  private View translucentBackground;
  private RelativeLayout adContainer;
  /**
   * First holds the endless bob, then is replaced by the launch animation in revealMessage.
   */
  private ObjectAnimator rocketAnimator;
  private RelativeLayout boostViewContainer;
  private View contentView;
  private View boostMessageContainer;
  private TextView messageText;
  private StarCircleView starView;

  /**
   * Processes reported by the scanner, in arrival order; the whole list, selected or not, is later
   * handed to startKill.
   */
  private List<AppProcessInfo> appList;
  private ActivityHandler messageHandler;

  private int screenWidth;
  private int screenHeight;
  /**
   * Sum of totalPss over selected processes, computed in onScanFinished and shown multiplied by
   * 1024. For example, 4000 is displayed as 4,096,000 bytes.
   */
  private int totalSize;

  /**
   * Both this flag and boostFinished must be true before loadAd goes further. They are set by
   * messages 1000 and 5 respectively.
   */
  private boolean minDurationElapsed;
  private boolean boostFinished;
  /**
   * Set by finish(). Once true, the handler drops every message and revealMessage does nothing.
   */
  private boolean finished;

  /**
   * Holds the activity only through a WeakReference, so queued messages such as the delayed
   * 5-second one do not keep it reachable. Messages that arrive after it is collected or finished
   * are ignored.
   */
  private static final class ActivityHandler extends Handler {
    private WeakReference<FastBoostActivity> activityRef;

    public ActivityHandler(FastBoostActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override public void handleMessage(Message msg) {
      FastBoostActivity activity = activityRef.get();
      if (activity == null || activity.finished) {
        return;
      }
      // Message codes: 0 scan started, 1 one process found (passed in obj), 2 scan done, 3 boost
      // started, 4 progress (log only), 5 boost done, 1000 minimum duration reached. Cases 5 and
      // 1000 each set one flag and call loadAd.
      switch (msg.what) {
        case 1:
          Logger.logDebug(TAG, "MSG_ON_GET_APP");
          activity.addProcess((AppProcessInfo) msg.obj);
          break;
        case 0:
          Logger.logDebug(TAG, "MSG_ON_GET_STARTED");
          activity.onScanStarted();
          break;
        case 2:
          Logger.logDebug(TAG, "MSG_ON_GET_FINISHED");
          activity.onScanFinished();
          break;
        case 3:
          Logger.logDebug(TAG, "MSG_ON_BOOST_START");
          activity.onBoostStarted();
          break;
        case 5:
          Logger.logDebug(TAG, "MSG_ON_BOOST_FINISHED");
          activity.boostFinished = true;
          activity.loadAd();
          break;
        case 4:
          Logger.logDebug(TAG, "MSG_ON_BOOST_IN_PROGRESS");
          break;
        case 1000:
          Logger.logDebug(TAG, "MSG_MIN_BOOST_DURATION");
          activity.minDurationElapsed = true;
          activity.loadAd();
          break;
      }
    }
  }

  /**
   * Passing 0, 0 after super.finish() turns off the exit transition so the overlay vanishes at
   * once.
   */
  @Override public void finish() {
    super.finish();
    overridePendingTransition(0, 0);
    finished = true;
    Logger.logDebug(TAG, "finish() ........................");
  }

  /**
   * The bobbing rocket and the stars repeat until revealMessage, so a screen left before then
   * stops them here.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    if (rocketAnimator != null) {
      rocketAnimator.cancel();
    }
    if (starAnimator != null) {
      starAnimator.cancel();
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    // Called before super.onCreate so the window opens without an enter transition.
    overridePendingTransition(0, 0);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fast_boost);

    AnalyticsTracker.trackClickBoost("shortcut");

    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    screenWidth = metrics.widthPixels;
    screenHeight = metrics.heightPixels;

    contentView = findViewById(android.R.id.content);
    // Waits for the first pre-draw so views have their sizes before the intro runs. The listener
    // removes itself, so the intro plays only once.
    contentView.getViewTreeObserver()
        .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
          @Override public boolean onPreDraw() {
            contentView.getViewTreeObserver().removeOnPreDrawListener(this);
            playIntroAnimation();
            return true;
          }
        });

    adContainer = findViewById(R.id.ad_container);
    messageText = findViewById(R.id.message);
    translucentBackground = findViewById(R.id.translucent_background);
    rocketImage = findViewById(R.id.boost_rocket);
    boostViewContainer = findViewById(R.id.boost_view_container);
    boostMessageContainer = findViewById(R.id.boost_message_container);
    boostMessageContainer.setVisibility(View.INVISIBLE);

    // An empty listener makes the panel clickable, so taps on it are consumed there instead of
    // falling through to views beneath it.
    boostMessageContainer.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
      }
    });

    starView = findViewById(R.id.boost_star);
    starView.setVisibility(View.INVISIBLE);

    FastBoostAdModel.getInstance().init(this);
    messageHandler = new ActivityHandler(this);
    // minimum boost duration before the result can be shown
    messageHandler.sendMessageDelayed(
        messageHandler.obtainMessage(1000), 5000);
    // Resetting the flags after queuing the delayed message is harmless, because that message is
    // handled 5000 ms later on this thread's looper.
    minDurationElapsed = false;
    boostFinished = false;
    finished = false;
    if (appList == null) {
      appList = new ArrayList<>();
    }

    Intent intent = getIntent();
    // With no entry-point extra the launch counts as a shortcut. Only then is a pending auto boost
    // postponed: the last time is set half an interval back (20 minutes for a 40-minute interval)
    // and the trigger is cleared.
    if (intent != null && intent.hasExtra("entry_point")) {
      AnalyticsTracker.trackFastBoost(intent.getStringExtra("entry_point"));
    } else {
      AnalyticsTracker.trackFastBoost("Shortcut");
      SettingsStore store = new SettingsStore(this);
      boolean isFromAb = store.isAutoBoostTrigger();
      if (isFromAb) {
        AnalyticsTracker.trackAutoBoostEvent("FBA Postpone");
        long interval = ConfContainerHolderSingleton.getAutoBoostInterval();
        store.setLastAutoBoostTime(System.currentTimeMillis() - interval / 2);
        store.setAutoBoostTrigger(false);
      }
    }
  }

  private void playIntroAnimation() {
    // Scales the rocket and the boost view from 0.6 past 1.15 back to 1.0 over 400 ms with
    // deceleration, giving an overshoot. Its end starts the rocket loop and the scan.
    ValueAnimator animator = ValueAnimator.ofFloat(0.6f, 1.15f, 1.0f);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        Logger.logDebug(TAG, "onAnimationUpdate:" + value);
        rocketImage.setScaleX(value);
        rocketImage.setScaleY(value);

        boostViewContainer.setScaleX(value);
        boostViewContainer.setScaleY(value);
      }
    });
    animator.addListener(new Animator.AnimatorListener() {
      @Override public void onAnimationStart(Animator animation) {
      }

      @Override public void onAnimationEnd(Animator animation) {
        startRocketAnimation();
      }

      @Override public void onAnimationCancel(Animator animation) {
      }

      @Override public void onAnimationRepeat(Animator animation) {
      }
    });
    animator.setInterpolator(new DecelerateInterpolator());
    animator.setDuration(400);
    animator.start();
  }

  private void showJunkSize(long size) {
    // The first two formatter parts are joined as the size text in the large style, and the fixed
    // message string follows in its own style.
    String[] valueArray = MemoryFormatter.formatBytesParts(size);
    TextAppearanceSpan sizeStyleSpan = new TextAppearanceSpan(this,
        R.style.FastBoostSizeStyle);
    TextAppearanceSpan cleanedStyleSpan = new TextAppearanceSpan(this,
        R.style.FastBoostMessageStyle);

    SpannableStringBuilder styled = new SpannableStringBuilder();
    int start = styled.length();
    styled.append(valueArray[0] + valueArray[1]);
    styled.setSpan(sizeStyleSpan, start, styled.length(),
        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

    start = styled.length();
    styled.append(getResources().getString(R.string.fast_boost_message));
    styled.setSpan(cleanedStyleSpan, start, styled.length(),
        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

    messageText.setText(styled);
  }

  private void bindNativeAd(View adView, NativeAd nativeAd) {
    // If nativeAd is null or isAdLoaded() returns false, the inflated card is still added to the
    // container, just without any ad content bound to it.
    if (nativeAd != null && nativeAd.isAdLoaded()) {
      CardView adCard = adView.findViewById(R.id.native_ad_card);
      AspectRatioImageView nativeAdImage = adView
          .findViewById(R.id.coverImage);
      ImageView nativeAdIcon = adView.findViewById(R.id.icon);
      TextView nativeAdTitle = adView.findViewById(R.id.title);
      AppCompatButton clickView = adView.findViewById(R.id.action_btn);
      RelativeLayout adChoicesContainer = adView
          .findViewById(R.id.ad_choice_container);
      TextView nativeAdBody = adView.findViewById(R.id.detail);

      NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

      NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();

      Logger.logDebug(TAG, "adCoverImage: w:" + adCoverImage.getWidth() + ", H:" + adCoverImage.getHeight());
      nativeAdImage.setXRatio(adCoverImage.getWidth());
      nativeAdImage.setYRatio(adCoverImage.getHeight());
      nativeAdImage.postInvalidate();
      Glide.with(this).load(adCoverImage.getUrl()).centerCrop().into(nativeAdImage);

      AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
      // The AdChoices view is inserted at index 0 of its container, ahead of any child already
      // there.
      adChoicesContainer.addView(adChoicesView, 0);

      nativeAdTitle.setText(nativeAd.getAdTitle());
      nativeAdBody.setText(nativeAd.getAdBody());

      clickView.setText(nativeAd.getAdCallToAction());

      // The config flag decides whether the whole card or only the action button registers clicks.
      boolean largeInteraction = ConfContainerHolderSingleton
          .largeInteractionForFastBoostNative();
      AnalyticsTracker.trackFastBoostNative(largeInteraction);
      nativeAd.registerViewForInteraction(largeInteraction ? adCard : clickView);
      adCard.setVisibility(View.VISIBLE);
    }
  }

  private void addProcess(AppProcessInfo appProcessInfo) {
    appList.add(appProcessInfo);
  }

  private void startRocketAnimation() {

    // A bob of 0 → 20 → 0 px every second, repeating until revealMessage or onDestroy cancels it.
    rocketAnimator = ObjectAnimator.ofFloat(rocketImage, View.TRANSLATION_Y,
        new float[] {
            0, 20, 0
        });
    rocketAnimator.setDuration(1000);
    rocketAnimator.setRepeatCount(ValueAnimator.INFINITE);
    rocketAnimator.start();

    LinearInterpolator interpolator = new LinearInterpolator();
    starView.setVisibility(View.VISIBLE);
    // Moves the star offset linearly from 0 to the view's measured height every 600 ms, forever.
    // The height is known here because this runs only after the first pre-draw and the 400 ms
    // intro.
    starAnimator = ValueAnimator.ofFloat(0, starView.getMeasuredHeight());
    starAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        starView.setOffset(0, value);
      }
    });
    starAnimator.setInterpolator(interpolator);
    starAnimator.setDuration(600);
    starAnimator.setRepeatCount(ValueAnimator.INFINITE);

    starAnimator.start();

    // The scanner reports back through messageHandler; its finished message (2) leads to the kill
    // step in onScanFinished.
    MemoryScanner.instance.startScan(messageHandler);
  }

  private void onScanStarted() {

  }

  private void onScanFinished() {
    // Reset before summing so a repeated scan-finished message does not add twice. Only entries
    // marked selected count: selected PSS values of 1500 and 2500 give 4000, while the kill
    // request gets the full list.
    totalSize = 0;
    for (AppProcessInfo appInfo : appList) {
      if (appInfo.selected) {
        totalSize += appInfo.totalPss;
      }
    }

    MemoryScanner.instance.startKill(appList, messageHandler);
  }

  private void onBoostStarted() {

  }

  private void loadAd() {
    // Called on messages 5 and 1000; only a call made once both flags are true gets past this
    // check, so the result never shows before 5 seconds.
    if (minDurationElapsed && boostFinished) {
      // Tapping the dimmed background closes the screen only from this point on, once the result
      // is about to show.
      translucentBackground.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          Logger.logDebug(TAG, "click translucentBgView!");
          finish();
        }
      });
      FastBoostAdModel.getInstance().showAd(new FastBoostAdModel.FastBoostAdCallback() {
        @Override public void onNoAd() {
          revealMessage();
          Logger.logDebug(TAG, "failed to loaded!");
        }

        @Override public void onExpressAdReady(ViewGroup expressView) {
          if (expressView != null) {
            adContainer.removeAllViews();
            // A view can have only one parent, so an express view still attached elsewhere is
            // detached before being added here.
            if (expressView.getParent() != null) {
              ViewGroup parentView = (ViewGroup) expressView.getParent();
              if (parentView != null) {
                parentView.removeView(expressView);
              }
            }
            // The listener is registered before addView and removes itself on its first call, so
            // revealMessage runs once, after the added ad has been laid out.
            adContainer.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                  @Override public void onGlobalLayout() {
                    adContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    revealMessage();
                  }
                });
            adContainer.addView(expressView);
          }
          Logger.logDebug(TAG, "admob ad loaded!");
        }

        @Override public void onFbAdReady(NativeAd nativeAd) {
          // Inflated against the container to get layout params but not attached, then bound and
          // added after the container is cleared.
          View fbAdView = LayoutInflater.from(FastBoostActivity.this)
              .inflate(R.layout.card_native_ad_medium_lock_screen, adContainer, false);
          bindNativeAd(fbAdView, nativeAd);
          adContainer.removeAllViews();
          adContainer.getViewTreeObserver()
              .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override public void onGlobalLayout() {
                  adContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                  revealMessage();
                }
              });
          adContainer.addView(fbAdView);

          Logger.logDebug(TAG, "fb ad loaded!");
        }
      });
    }
  }

  private void revealMessage() {
    // After finish(), late ad callbacks that reach this method change nothing.
    if (!finished) {
      starAnimator.cancel();

      Animator animator;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // The reveal circle is centred horizontally, half the boost view's height above the
        // panel's bottom, and grows from that half-height to the panel's larger side. For example,
        // a 1080 x 1600 panel with a 400 px boost view gives centre (540, 1400) and radius 200 to
        // 1600.
        int width = boostMessageContainer.getMeasuredWidth();
        int height = boostMessageContainer.getMeasuredHeight();
        int boostViewHeight = boostViewContainer.getMeasuredHeight();

        int revealCy = height - boostViewHeight / 2;
        int revealCx = width / 2;
        int revealWidth = Math.max(width, height);
        animator = ViewAnimationUtils.createCircularReveal(boostMessageContainer,
            revealCx, revealCy, boostViewHeight / 2, revealWidth);
      } else {
        // Below API 21, a 400 ms alpha fade from 0 to 1 replaces the circular reveal.
        animator =
            ObjectAnimator.ofFloat(boostMessageContainer, View.ALPHA, new float[] {
                0, 1
            });
      }

      animator.addListener(new Animator.AnimatorListener() {
        @Override public void onAnimationStart(Animator animation) {
          // The panel stays INVISIBLE until the animation actually starts, after the 60 ms start
          // delay.
          boostMessageContainer.setPivotX(0);
          boostMessageContainer.setVisibility(View.VISIBLE);
        }

        @Override public void onAnimationEnd(Animator animation) {
        }

        @Override public void onAnimationCancel(Animator animation) {
        }

        @Override public void onAnimationRepeat(Animator animation) {
        }
      });
      animator.setInterpolator(new AccelerateDecelerateInterpolator());
      animator.setDuration(400);
      animator.setStartDelay(60);
      animator.start();

      // The endless bob is cancelled before the field is reused for the launch. The launch moves
      // the rocket up by the full screen height in 400 ms with acceleration, so it leaves the
      // screen.
      if (rocketAnimator.isRunning()) {
        rocketAnimator.cancel();
      }
      rocketAnimator = ObjectAnimator.ofFloat(rocketImage, View.TRANSLATION_Y,
          new float[] {
              0, -screenHeight
          });
      rocketAnimator.setInterpolator(new AccelerateInterpolator());
      rocketAnimator.setDuration(400);
      rocketAnimator.start();

      boostViewContainer.setVisibility(View.INVISIBLE);

      // The total is scaled by 1024 in long arithmetic before formatting as bytes.
      showJunkSize(totalSize * 1024L);
    }
  }

  private static final String TAG = "FastBoostActivity";
}
