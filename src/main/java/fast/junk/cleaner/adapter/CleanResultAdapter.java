/*
 * Builds the list of cards shown on the clean result screen: a header that hosts a caller-supplied
 * view, an optional smart lock card, a Facebook native ad, network and memory cards, and an AdMob
 * ad. `itemTypes` holds one type constant per row. `getItemViewType` returns that constant, and
 * `onBindViewHolder` dispatches on it to a per-card bind method. Ads that arrive after
 * construction are inserted by listener callbacks with matching insert notifications. The
 * constructor registers with EventBus and starts the network speed monitor, so `release` must be
 * called later to undo both, and events rebind the matching row.
 */
package fast.junk.cleaner.adapter;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

import fast.junk.cleaner.R;
import fast.junk.cleaner.activities.BoostActivity;
import fast.junk.cleaner.activities.CoolerActivity;
import fast.junk.cleaner.activities.JunkCleanActivity;
import fast.junk.cleaner.ads.FbNativeAdLoader;
import fast.junk.cleaner.ads.MobBannerLoader;
import fast.junk.cleaner.ads.NativeExpressAdLoader;
import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.cards.CardViewHolderFactory;
import fast.junk.cleaner.cards.holders.BannerAdHolder;
import fast.junk.cleaner.cards.holders.EmptyHeaderHolder;
import fast.junk.cleaner.cards.holders.NativeAdHolder;
import fast.junk.cleaner.cards.holders.NetworkCardHolder;
import fast.junk.cleaner.cards.holders.ProgressCardHolder;
import fast.junk.cleaner.cards.holders.SmartFeatureHolder;
import fast.junk.cleaner.model.NetworkSpeedEvent;
import fast.junk.cleaner.model.CpuTemperatureEvent;
import fast.junk.cleaner.manager.BackgroundTaskManager;
import fast.junk.cleaner.manager.BatteryStatusMonitor;
import fast.junk.cleaner.manager.CleanAdManager;
import fast.junk.cleaner.manager.NetworkSpeedMonitor;
import fast.junk.cleaner.manager.StorageStats;
import fast.junk.cleaner.model.memory.MemoryScanner;
import fast.junk.cleaner.prefs.SettingsStore;
import fast.junk.cleaner.tags.ConfContainerHolderSingleton;
import fast.junk.cleaner.util.Logger;
import fast.junk.cleaner.util.MemoryFormatter;
import fast.junk.cleaner.util.PackageChecker;
import fast.junk.cleaner.util.TemperatureUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CleanResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row model with one type constant per adapter position, in display order. Every insert or
     * remove below is paired with a notify call at the same index so the RecyclerView stays in
     * step with this list.
     */
    private List<Integer> itemTypes;
    /**
     * Either returned ready by CleanAdManager or assigned later in the load callback.
     * `bindFacebookAd` reads it at bind time.
     */
    private NativeAd facebookAd;

    /**
     * Reparented into the header holder each time a header holder is created.
     */
    private View headerView;

    /**
     * With its initial value of true, the constructor takes the native express loader path rather
     * than the banner path.
     */
    private boolean useNewAdLoader = true;

    /**
     * Typed as ViewGroup so it can hold either a NativeExpressAdView or an AdView, since both are
     * view groups.
     */
    private ViewGroup adMobAd;

    public CleanResultAdapter(final Context context, View headerView) {
        this.headerView = headerView;
        this.itemTypes = new ArrayList<>();
        // The header always sits at position 0, and the ad insert position computed in the
        // callback relies on that.
        itemTypes.add(ITEM_TYPE_HEADER);

        // Declared final so the ad callback can re-read the screen lock flag when the ad finally
        // loads.
        final SettingsStore settings = new SettingsStore(context);
        if (!settings.isScreenLockEnabled()) {
            itemTypes.add(ITEM_TYPE_SMART_LOCK);
        }

        // May return an already loaded ad at once, or deliver one later through this listener,
        // which inserts a row.
        facebookAd = CleanAdManager.getInstance().getNativeAd(new FbNativeAdLoader.AdListener() {
            @Override
            public void onAdLoaded(NativeAd ad) {
                facebookAd = ad;
                if (ad != null && ad.isAdLoaded()) {
                    // Place the ad right after the header and, if shown, the smart lock card
                    int position = settings.isScreenLockEnabled() ? 1 : 2;
                    // Example: with lock off, the rows [header, smart lock, network, memory]
                    // become [header, smart lock, ad, network, memory]. The flag is re-read at
                    // callback time, so if the user has since tapped the lock card and its row is
                    // gone, position 1 is correct.
                    itemTypes.add(position, ITEM_TYPE_FACEBOOK_NEWS_FEED);
                    notifyItemInserted(position);
                }
            }

        });

        // The synchronous case: a ready ad is appended now, before the network and memory rows.
        if (facebookAd != null && facebookAd.isAdLoaded()) {
            itemTypes.add(ITEM_TYPE_FACEBOOK_NEWS_FEED);
        }

        // Network and memory cards are added unconditionally.
        itemTypes.add(ITEM_TYPE_NETWORK);
        itemTypes.add(ITEM_TYPE_MEMORY);

        if (useNewAdLoader) {
            // A late AdMob view is appended as the last row. After the add, `size() - 1` is its
            // index; for example, 5 rows become 6 and the notification targets index 5.
            adMobAd = CleanAdManager.getInstance().getNativeExpressAd(new NativeExpressAdLoader.AdLoadedListener() {
                @Override
                public void onNativeExpressAdLoaded(NativeExpressAdView adView) {
                    adMobAd = adView;
                    itemTypes.add(ITEM_TYPE_AD_MOB_BANNER);
                    notifyItemInserted(itemTypes.size() - 1);
                }
            });
        } else {
            adMobAd = CleanAdManager.getInstance().getBannerAd(new MobBannerLoader.BannerListener() {
                @Override
                public void onBannerLoaded(AdView banner) {
                    adMobAd = banner;
                    itemTypes.add(ITEM_TYPE_AD_MOB_BANNER);
                }
            });
        }

        // A non-null return means an ad view is available now, and it becomes the last row.
        if (adMobAd != null) {
            itemTypes.add(ITEM_TYPE_AD_MOB_BANNER);
        }

        // Registration is what enables the two onEvent handlers below.
        EventBus.getDefault().register(this);
        // Starts the sampling that supplies the network card's speed text and the
        // NetworkSpeedEvent refreshes.
        NetworkSpeedMonitor.getInstance().start();
    }

    /**
     * Pairs with the constructor. Without this call, EventBus keeps this adapter registered and
     * the speed monitor keeps running.
     */
    public void release() {
        EventBus.getDefault().unregister(this);
        NetworkSpeedMonitor.getInstance().stop();
    }

    @Override
    public int getItemCount() {
        return itemTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type constants double as view types, so CardViewHolderFactory must return, for each
        // constant, the holder class that the bind methods cast to.
        return itemTypes.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int itemType = itemTypes.get(position);
        final Context context = viewHolder.itemView.getContext();
        // There is no header branch, because the header's content is attached once in
        // onCreateViewHolder.
        if (itemType == ITEM_TYPE_FACEBOOK_NEWS_FEED) {
            bindFacebookAd((NativeAdHolder) viewHolder);
        } else if (itemType == ITEM_TYPE_SMART_LOCK) {
            bindSmartLockCard(viewHolder, context);
        } else if (itemType == ITEM_TYPE_AUTO_BOOST) {
            bindAutoBoostCard(viewHolder, context);
        } else if (itemType == ITEM_TYPE_AD_MOB_BANNER) {
            BannerAdHolder holder = (BannerAdHolder) viewHolder;
            // A view can have only one parent, and the ad may still sit in the container of an
            // earlier holder. Adding it without detaching first would make addView throw
            // IllegalStateException.
            if (adMobAd != null && adMobAd.getParent() != null) {
                ViewGroup parent = (ViewGroup) adMobAd.getParent();
                if (parent != null) {
                    parent.removeView(adMobAd);
                }
            }
            // Clears the container so a rebound holder shows only the current ad.
            holder.bannerContainer.removeAllViews();
            holder.bannerContainer.addView(adMobAd);
        } else if (itemType == ITEM_TYPE_TEMPERATURE) {
            bindTemperatureCard(viewHolder, context);
        } else if (itemType == ITEM_TYPE_MEMORY) {
            bindMemoryCard(viewHolder, context);
        } else if (itemType == ITEM_TYPE_STORAGE) {
            bindStorageCard(viewHolder, context);
        } else if (itemType == ITEM_TYPE_NETWORK) {
            bindNetworkCard(viewHolder, context);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == ITEM_TYPE_HEADER) {

            EmptyHeaderHolder headholder = (EmptyHeaderHolder) CardViewHolderFactory.createViewHolder(parent, viewType);
            viewHolder = headholder;
            // Same single-parent rule as the banner: the header view may still be inside a
            // previous header holder, so it is detached before being added again.
            if (headerView != null && headerView.getParent() != null) {
                ViewGroup viewGroup = (ViewGroup) headerView.getParent();

                if (viewGroup != null)
                    viewGroup.removeView(headerView);
            }
            // Uses the header's current laid-out width and height, which are 0 if it has not been
            // laid out yet.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(headerView.getWidth(), headerView.getHeight());
            headholder.root.addView(headerView, layoutParams);
        } else {
            viewHolder = CardViewHolderFactory.createViewHolder(parent, viewType);
        }
        return viewHolder;
    }

    /**
     * Fills the holder only once the ad reports it is loaded; otherwise the holder is left
     * untouched.
     */
    private void bindFacebookAd(NativeAdHolder adHolder) {
        if (facebookAd != null && facebookAd.isAdLoaded()) {
            NativeAd.downloadAndDisplayImage(facebookAd.getAdIcon(), adHolder.icon);
            NativeAd.Image adCoverImage = facebookAd.getAdCoverImage();
            Log.d("CleanResultAdapter", "adCoverImage: w:" + adCoverImage.getWidth() + ", H:" + adCoverImage.getHeight());
            adHolder.coverMedia.setNativeAd(facebookAd);
            AdChoicesView adChoicesView = new AdChoicesView(adHolder.itemView.getContext(), facebookAd, true);
            adHolder.adChoiceContainer.removeAllViews();
            // Clearing first keeps rebinds from stacking several AdChoices views.
            adHolder.adChoiceContainer.addView(adChoicesView, 0);
            adHolder.title.setText(facebookAd.getAdTitle());
            adHolder.detail.setText(facebookAd.getAdSocialContext());
            adHolder.actionButton.setText(facebookAd.getAdCallToAction());
            facebookAd.registerViewForInteraction(adHolder.actionButton);

            // A config flag decides whether the whole card or only the action button is clickable,
            // and the chosen value is also reported to analytics.
            boolean largeInteraction = ConfContainerHolderSingleton.largeInteractionForCleanNative();
            AnalyticsTracker.trackCleanNative(largeInteraction);
            facebookAd.registerViewForInteraction(largeInteraction ? adHolder.itemView : adHolder.actionButton);
        }
    }

    /**
     * Shows RAM usage from MemoryScanner. A tap opens BoostActivity and finishes the current
     * activity.
     */
    private void bindMemoryCard(RecyclerView.ViewHolder viewHolder, final Context context) {
        ProgressCardHolder holder = (ProgressCardHolder) viewHolder;
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(context, BoostActivity.class);
                intent.putExtra(EXTRA_KEY_ENTRY_POINT, "Result Card");
                context.startActivity(intent);

                // The context comes from the holder's item view, and finishing applies only when
                // it is an Activity.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });

        ActivityManager.MemoryInfo memoryInfo = MemoryScanner.instance.getMemoryInfo();
        holder.progressBar.setProgress(MemoryFormatter.percentUsedOf(memoryInfo));
        holder.cardTitle.setText(context.getResources().getString(R.string.card_title_memory));
        holder.cardState.setText(MemoryFormatter.formatMemoryRatio(context, memoryInfo));
        holder.cardIcon.setImageResource(R.mipmap.ic_card_mem);
        holder.cardAction.setText(R.string.card_action_mem);
        holder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.mem_custom_progressbar));
    }

    /**
     * Tapping the button turns screen lock on and removes this card's row.
     */
    private void bindSmartLockCard(RecyclerView.ViewHolder viewHolder, Context context) {
        SmartFeatureHolder holder = (SmartFeatureHolder) viewHolder;
        final SettingsStore store = new SettingsStore(context);
        holder.smartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                store.setScreenLockEnabled(true);
                AnalyticsTracker.trackEnableSmartLock("BoostResultFragment");
                // The index is looked up at tap time rather than taken from the bound position,
                // because rows such as the Facebook ad may have been inserted since binding. The
                // -1 check makes a repeated tap after removal a no-op.
                int index = itemTypes.indexOf(ITEM_TYPE_SMART_LOCK);
                if (index != -1) {
                    itemTypes.remove(index);
                    notifyItemRemoved(index);
                }

            }
        });
        holder.smartDescription.setText(R.string.smart_lock_description);
        holder.smartIcon.setImageResource(R.mipmap.ic_card_smart_lock);
        holder.cardTitle.setText(R.string.card_title_smart_lock);
        holder.smartButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.card_smart_lock_button_bg));
    }

    /**
     * Same pattern as the smart lock card, for the auto boost setting and its row.
     */
    private void bindAutoBoostCard(RecyclerView.ViewHolder viewHolder, Context context) {
        SmartFeatureHolder holder = (SmartFeatureHolder) viewHolder;
        final SettingsStore store = new SettingsStore(context);
        holder.smartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                store.setAutoBoostEnabled(true);
                AnalyticsTracker.trackEnableSmartLock("BoostResultFragment");
                int index = itemTypes.indexOf(ITEM_TYPE_AUTO_BOOST);
                if (index != -1) {
                    itemTypes.remove(index);
                    notifyItemRemoved(index);
                }
            }
        });
        holder.smartDescription.setText(R.string.auto_boost_description);
        holder.smartIcon.setImageResource(R.mipmap.ic_card_auto_boost);
        holder.cardTitle.setText(R.string.card_title_auto_boost);
        holder.smartButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.card_auto_boost_button_bg));
    }

    private void bindTemperatureCard(RecyclerView.ViewHolder viewHolder, final Context context) {
        ProgressCardHolder holder = (ProgressCardHolder) viewHolder;
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(context, CoolerActivity.class);
                intent.putExtra(EXTRA_KEY_ENTRY_POINT, "Result Card");
                context.startActivity(intent);

                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });

        // Integer division feeds the bar, so a reading of 356 gives progress 35.
        int batteryTemp = BatteryStatusMonitor.getInstance().getTemperature();
        holder.progressBar.setProgress(batteryTemp / 10);

        holder.cardTitle.setText(context.getResources().getString(R.string.card_title_temperature));

        // The label takes its value from BackgroundTaskManager, a separate source from the battery
        // value behind the bar.
        holder.cardState.setText(TemperatureUtil.formatTemperature(context, BackgroundTaskManager.getInstance().getTemperature()));
        holder.cardIcon.setImageResource(R.mipmap.ic_card_temperature);

        holder.cardAction.setText(R.string.card_action_temp);
        holder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.temperature_custom_progressbar));
    }

    /**
     * The bar and the label both derive from the same two byte counts, which are read once at the
     * start of the bind.
     */
    private void bindStorageCard(RecyclerView.ViewHolder viewHolder, final Context context) {
        long availableMem = StorageStats.instance.getAvailableBytes();
        long totalMem = StorageStats.instance.getTotalBytes();
        ProgressCardHolder holder = (ProgressCardHolder) viewHolder;
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(context, JunkCleanActivity.class);
                intent.putExtra(EXTRA_KEY_ENTRY_POINT, "Result Card");
                context.startActivity(intent);
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });

        MemoryScanner.instance.getMemoryInfo();

        holder.progressBar.setProgress(MemoryFormatter.percentUsed(availableMem, totalMem));
        holder.cardTitle.setText(context.getResources().getString(R.string.card_title_storage));
        holder.cardState.setText(MemoryFormatter.formatFileSizeRatio(context, availableMem, totalMem));
        holder.cardIcon.setImageResource(R.mipmap.ic_card_storage);
        holder.cardAction.setText(R.string.card_action_storage);
        holder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.storage_custom_progressbar));
    }

    /**
     * The speed texts are read from the monitor at bind time, and each NetworkSpeedEvent triggers
     * a rebind that refreshes them.
     */
    private void bindNetworkCard(RecyclerView.ViewHolder viewHolder, final Context context) {
        NetworkCardHolder holder = (NetworkCardHolder) viewHolder;
        holder.networkDown.setText(NetworkSpeedMonitor.getInstance().getDownloadSpeedText());
        holder.networkUp.setText(NetworkSpeedMonitor.getInstance().getUploadSpeedText());
        holder.cardIcon.setImageResource(R.mipmap.ic_card_network);
        holder.cardAction.setText(R.string.card_action_network);
        holder.cardTitle.setText(context.getResources().getString(R.string.card_title_network));
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three-step fallback: launch the package in `PKG_NM` if it is installed, else
                // open its page in the store app if that is installed, else open the web store
                // page.
                if (PackageChecker.isPackageInstalled(PKG_NM, context.getPackageManager())) {
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(PKG_NM);
                    // `getLaunchIntentForPackage` returns null when the package has no launcher
                    // activity, and in that case the tap does nothing.
                    if (null != intent)
                        context.startActivity(intent);

                } else if (PackageChecker.isPackageInstalled("com.android.vending", context.getPackageManager())) {
                    // `REFERER` begins with "&", so it extends the query after `id=` and adds a
                    // referrer parameter to the same link.
                    Uri uri = Uri.parse("market://details?id=" + PKG_NM + REFERER);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY keeps the store page out of the back stack, and NEW_DOCUMENT with
                    // MULTIPLE_TASK opens it in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + PKG_NM + REFERER));
                        context.startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + PKG_NM + REFERER));
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Runs on the main thread because adapter notifications must come from the UI thread. Only the
     * first temperature row is refreshed, after which the handler returns.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CpuTemperatureEvent event) {
        Logger.logDebug(TAG, "OnGetCpuTemperature :" + event.temperature);
        for (int i = 0; i < itemTypes.size(); i++) {
            int type = itemTypes.get(i);
            if (type == ITEM_TYPE_TEMPERATURE) {
                // A fresh non-null payload marks a partial change. The payload-less
                // onBindViewHolder ignores the payload and rebinds the whole card from current
                // readings.
                notifyItemChanged(i, new Object());
                return;
            }
        }
    }

    /**
     * Same lookup as the temperature handler, for the first network row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkSpeedEvent event) {
        Logger.logDebug(TAG, "NetworkSpeed :" + event.upload);
        for (int i = 0; i < itemTypes.size(); i++) {
            int type = itemTypes.get(i);
            if (type == ITEM_TYPE_NETWORK) {
                // The event is passed as the payload, but bindNetworkCard reads its text from
                // NetworkSpeedMonitor rather than from the event.
                notifyItemChanged(i, event);
                return;
            }
        }
    }

    /**
     * Appended to both the market and web store links for the package in `PKG_NM`.
     */
    private static final String REFERER = "&referrer=utm_source%3DspdFC";
    private static final String PKG_NM = "network.master.vpn.wifi";
    /**
     * Each constant is distinct because it serves both as a row entry and as a RecyclerView view
     * type. The header uses -1.
     */
    private static final int ITEM_TYPE_AD_MOB_BANNER = 8;
    private static final int ITEM_TYPE_HEADER = -1;
    private static final int ITEM_TYPE_SMART_LOCK = 6;
    private static final int ITEM_TYPE_FACEBOOK_NEWS_FEED = 4;
    private static final int ITEM_TYPE_TEMPERATURE = 9;
    private static final int ITEM_TYPE_MEMORY = 11;
    private static final int ITEM_TYPE_STORAGE = 12;
    private static final int ITEM_TYPE_AUTO_BOOST = 13;
    private static final int ITEM_TYPE_NETWORK = 2;

    /**
     * Intent extra key under which each card's tap passes "Result Card" to the activity it opens.
     */
    private static final String EXTRA_KEY_ENTRY_POINT = "entry_point";

    private static final String TAG = "CleanResultAdapter";
}
