/*
 * Drives a RecyclerView of result cards from a list of integer card codes. Each code is both the
 * position's view type and the switch key in onBindViewHolder. The constructor builds the first
 * order: header -1, smart lock 6 when lock is off, native ad 4 if already loaded, network 2,
 * storage 12, and ad view 8 if ready. Ad-load callbacks and button clicks later insert or remove
 * codes. Bind methods fill cards from the monitor singletons and send clicks to other activities.
 * EventBus events refresh the network and temperature cards by position, and the owner must call
 * unregister to stop both the subscription and the speed monitor.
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
import fast.junk.cleaner.manager.BoostAdManager;
import fast.junk.cleaner.manager.NetworkSpeedMonitor;
import fast.junk.cleaner.manager.StorageStats;
import fast.junk.cleaner.model.memory.MemoryScanner;
import fast.junk.cleaner.prefs.SettingsStore;
import fast.junk.cleaner.tags.ConfContainerHolderSingleton;
import fast.junk.cleaner.util.Logger;
import fast.junk.cleaner.util.PackageChecker;
import fast.junk.cleaner.util.TemperatureUtil;
import fast.junk.cleaner.util.MemoryFormatter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResultCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Ordered card codes, one per adapter position. Ad callbacks and click handlers change it
     * after construction, and each change must be paired with the matching notify call so
     * RecyclerView's view of the positions matches the list.
     */
    private List<Integer> cardTypes;
    /**
     * Header view supplied by the owner. It is moved into the header card when that card's holder
     * is created.
     */
    private View headerView;
    /**
     * A single ad view shared by every code-8 card. It is detached and reattached each time such a
     * card binds.
     */
    private ViewGroup adView;
    /**
     * Facebook native ad shown in the code-4 card. The load callback replaces it, even with null.
     */
    private NativeAd nativeAd;

    /**
     * Chooses between a native express ad and a banner for the code-8 card. Nothing in this class
     * changes it from true.
     */
    private boolean useNativeExpressAd = true;

    public ResultCardAdapter(final Context context, View view) {
        headerView = view;

        cardTypes = new ArrayList<>();
        // The header code -1 is added first, so the header always occupies position 0.
        cardTypes.add(-1);
        final SettingsStore settings = new SettingsStore(context);
        // The smart lock card, code 6, is offered only while screen lock is not yet enabled.
        if (!settings.isScreenLockEnabled()) {
            cardTypes.add(6);
        }

        // The ad can come from two places: the value returned right away, or the listener when a
        // load finishes later.
        nativeAd = BoostAdManager.getInstance().getNativeAd(new FbNativeAdLoader.AdListener() {
            @Override
            public void onAdLoaded(NativeAd ad) {
                nativeAd = ad;
                if (ad != null) {
                    if (ad.isAdLoaded()) {
                        // Place the ad right after the header, or after the smart lock card when it is shown
                        int adPos = settings.isScreenLockEnabled() ? 1 : 2;
                        // The lock setting is read again when the callback runs, not at
                        // construction. With lock off the list begins [-1, 6], so index 2 puts the
                        // ad after the lock card. If the user has since enabled lock and card 6
                        // was removed, index 1 places it right after the header.
                        cardTypes.add(adPos, 4);
                        notifyItemInserted(adPos);
                    }
                }
            }
        });

        // An ad that is already loaded is appended after the header and any lock card, ahead of
        // the network card.
        if (nativeAd != null && nativeAd.isAdLoaded()) {
            cardTypes.add(4);
        }
        // The network card, code 2, and the storage card, code 12, are always present.
        cardTypes.add(2);
        cardTypes.add(12);
        if (useNativeExpressAd) {
            // When the express ad arrives later, an 8 is appended at the end and that last index
            // is reported as inserted.
            adView = BoostAdManager.getInstance().getNativeExpressAd(
                    new NativeExpressAdLoader.AdLoadedListener() {
                        @Override
                        public void onNativeExpressAdLoaded(NativeExpressAdView ad) {
                            adView = ad;
                            cardTypes.add(8);
                            notifyItemInserted(cardTypes.size() - 1);
                        }
                    }
            );
        } else {
            adView = BoostAdManager.getInstance().getBannerAd(
                    new MobBannerLoader.BannerListener() {
                        @Override
                        public void onBannerLoaded(AdView ad) {
                            adView = ad;
                            cardTypes.add(8);
                        }
                    }
            );
        }
        // An ad view that is available immediately gets its 8 card here, at the current end of the
        // list.
        if (adView != null) {
            cardTypes.add(8);
        }

        // Both the EventBus registration and the monitor start are undone only by unregister().
        EventBus.getDefault().register(this);
        NetworkSpeedMonitor.getInstance().start();
    }

    /**
     * Fills a progress card. The bar shows the battery temperature, the state text shows
     * BackgroundTaskManager's temperature, and a click opens CoolerActivity with entry_point set
     * to Result Card.
     */
    private void bindTemperatureCard(RecyclerView.ViewHolder holder, final Context context) {
        ProgressCardHolder temperatureCard = (ProgressCardHolder) holder;
        temperatureCard.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CoolerActivity.class);
                intent.putExtra("entry_point", "Result Card");
                context.startActivity(intent);
                // The host is finished only when the holder's context is an Activity. With any
                // other context the next screen just opens on top. The memory and storage cards
                // follow the same rule.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        int batteryTemp = BatteryStatusMonitor.getInstance().getTemperature();
        // Progress is a tenth of the battery temperature, using integer division. For example, 375
        // gives 37.
        temperatureCard.progressBar.setProgress(batteryTemp / 10);
        temperatureCard.cardTitle.setText(context.getResources().getString(R.string.card_title_temperature));
        temperatureCard.cardState.setText(TemperatureUtil.formatTemperature(context, BackgroundTaskManager.getInstance().getTemperature()));
        temperatureCard.cardIcon.setImageResource(R.mipmap.ic_card_temperature);
        temperatureCard.cardAction.setText(R.string.card_action_temp);
        temperatureCard.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.temperature_custom_progressbar));
    }

    /**
     * Does nothing unless the native ad is loaded. A code-4 card bound without an ad keeps
     * whatever its views already showed.
     */
    private void bindBoostAd(NativeAdHolder viewHolder) {
        if (nativeAd != null && nativeAd.isAdLoaded()) {
            NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), viewHolder.icon);

            NativeAd.Image coverImage = nativeAd.getAdCoverImage();
            Log.d("BoostResultAdapter", "adCoverImage: w:" + coverImage.getWidth() + ", H:" + coverImage.getHeight());
            viewHolder.coverMedia.setNativeAd(nativeAd);

            View adChoiceView = new AdChoicesView(viewHolder.itemView.getContext(), nativeAd, true);
            // Clears the container first, so rebinding a recycled holder does not stack several
            // AdChoices views.
            viewHolder.adChoiceContainer.removeAllViews();
            viewHolder.adChoiceContainer.addView(adChoiceView, 0);

            viewHolder.title.setText(nativeAd.getAdTitle());
            viewHolder.detail.setText(nativeAd.getAdSocialContext());

            String cta = nativeAd.getAdCallToAction();
            viewHolder.actionButton.setText(cta);

            // Either the whole card or only the call-to-action button reacts to clicks
            boolean btn = ConfContainerHolderSingleton.largeInteractionForBoostNative();
            // The interaction mode is reported to analytics on every bind, not once per ad.
            AnalyticsTracker.trackBoostNative(btn);
            if (btn) {
                nativeAd.registerViewForInteraction(viewHolder.itemView);
            } else {
                nativeAd.registerViewForInteraction(viewHolder.actionButton);
            }
        }
    }

    /**
     * Same layout as the temperature card. The bar shows the percentage MemoryFormatter derives
     * from MemoryScanner's current memory info, and a click opens BoostActivity.
     */
    private void bindMemoryCard(RecyclerView.ViewHolder holder, final Context context) {
        ProgressCardHolder memCard = (ProgressCardHolder) holder;
        memCard.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BoostActivity.class);
                intent.putExtra("entry_point", "Result Card");
                context.startActivity(intent);
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });

        ActivityManager.MemoryInfo memoryInfo = MemoryScanner.instance.getMemoryInfo();
        memCard.progressBar.setProgress(MemoryFormatter.percentUsedOf(memoryInfo));
        memCard.cardTitle.setText(context.getResources().getString(R.string.card_title_memory));
        memCard.cardState.setText(MemoryFormatter.formatMemoryRatio(context, memoryInfo));
        memCard.cardIcon.setImageResource(R.mipmap.ic_card_mem);
        memCard.cardAction.setText(R.string.card_action_mem);
        memCard.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.mem_custom_progressbar));
    }

    /**
     * Storage card. Both byte counts are read from StorageStats at bind time and passed to
     * MemoryFormatter for the percentage and the ratio text. A click opens JunkCleanActivity.
     */
    private void bindStorageCard(RecyclerView.ViewHolder holder, final Context context) {
        long usedBytes = StorageStats.instance.getAvailableBytes();
        long totalBytes = StorageStats.instance.getTotalBytes();

        ProgressCardHolder storageCard = (ProgressCardHolder) holder;
        storageCard.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, JunkCleanActivity.class);
                intent.putExtra("entry_point", "Result Card");
                context.startActivity(intent);
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        MemoryScanner.instance.getMemoryInfo();
        storageCard.progressBar.setProgress(MemoryFormatter.percentUsed(usedBytes, totalBytes));
        storageCard.cardTitle.setText(context.getResources().getString(R.string.card_title_storage));
        storageCard.cardState.setText(MemoryFormatter.formatFileSizeRatio(context, usedBytes, totalBytes));
        storageCard.cardIcon.setImageResource(R.mipmap.ic_card_storage);
        storageCard.cardAction.setText(R.string.card_action_storage);
        storageCard.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.storage_custom_progressbar));
    }


    /**
     * The button saves the screen-lock setting and removes card 6. Its index is looked up at click
     * time because ad insertions can shift positions after binding.
     */
    private void bindSmartLockCard(RecyclerView.ViewHolder holder, final Context context) {
        SmartFeatureHolder smartLockHolder = (SmartFeatureHolder) holder;

        final SettingsStore settings = new SettingsStore(context);
        smartLockHolder.smartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.setScreenLockEnabled(true);
                AnalyticsTracker.trackEnableSmartLock("BoostResultFragment");
                // indexOf takes an Object, so 6 is boxed and matched by value as a card code.
                // remove(int) on the next line then removes by position.
                int index = cardTypes.indexOf(6);
                if (index != -1) {
                    cardTypes.remove(index);
                    notifyItemRemoved(index);
                }
            }
        });
        smartLockHolder.smartDescription.setText(R.string.smart_lock_description);
        smartLockHolder.smartIcon.setImageResource(R.mipmap.ic_card_smart_lock);
        smartLockHolder.cardTitle.setText(R.string.card_title_smart_lock);
        smartLockHolder.smartButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.card_smart_lock_button_bg));
    }

    /**
     * Mirrors the smart lock card for code 13. The button turns on auto boost, then finds and
     * removes the 13 entry by value.
     */
    private void bindAutoBoostCard(RecyclerView.ViewHolder holder, final Context context) {
        SmartFeatureHolder autoBoostHolder = (SmartFeatureHolder) holder;

        final SettingsStore settings = new SettingsStore(context);
        autoBoostHolder.smartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.setAutoBoostEnabled(true);
                AnalyticsTracker.trackEnableSmartLock("BoostResultFragment");
                // Looked up by value at click time for the same reason as the lock card: earlier
                // insertions may have moved it.
                int index = cardTypes.indexOf(13);
                if (index != -1) {
                    cardTypes.remove(index);
                    notifyItemRemoved(index);
                }
            }
        });
        autoBoostHolder.smartDescription.setText(R.string.auto_boost_description);
        autoBoostHolder.smartIcon.setImageResource(R.mipmap.ic_card_auto_boost);
        autoBoostHolder.cardTitle.setText(R.string.card_title_auto_boost);
        autoBoostHolder.smartButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.card_auto_boost_button_bg));
    }

    /**
     * Upload and download texts are read from NetworkSpeedMonitor at bind time, and onEvent
     * triggers rebinds to refresh them. A click tries three targets in order: launch the VPN
     * package if installed, else open its page in the Play Store app if present, else open the web
     * store page.
     */
    private void bindNetworkCard(RecyclerView.ViewHolder holder, final Context context) {
        NetworkCardHolder networkCardHolder = (NetworkCardHolder) holder;
        networkCardHolder.networkUp.setText(NetworkSpeedMonitor.getInstance().getUploadSpeedText());
        networkCardHolder.networkDown.setText(NetworkSpeedMonitor.getInstance().getDownloadSpeedText());
        networkCardHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PackageChecker.isPackageInstalled("network.master.vpn.wifi", context.getPackageManager())) {
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage("network.master.vpn.wifi");
                    // getLaunchIntentForPackage can return null even for an installed package, and
                    // then the click does nothing.
                    if (intent != null) {
                        context.startActivity(intent);
                    }
                } else if (PackageChecker.isPackageInstalled("com.android.vending", context.getPackageManager())) {
                    Uri uri = Uri.parse("market://details?id=network.master.vpn.wifi&referrer=utm_source%3DspdFC");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY keeps the store page off the back stack. NEW_DOCUMENT together
                    // with MULTIPLE_TASK opens it as a separate task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    // If no activity handles the market: URI even though the store package is
                    // installed, the same page opens through the https-less web URL instead.
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=network.master.vpn.wifi&referrer=utm_source%3DspdFC")));
                    }
                } else {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=network.master.vpn.wifi&referrer=utm_source%3DspdFC")));
                }
            }
        });
        networkCardHolder.cardIcon.setImageResource(R.mipmap.ic_card_network);
        networkCardHolder.cardAction.setText(R.string.card_action_network);
        networkCardHolder.cardTitle.setText(context.getResources().getString(R.string.card_title_network));
    }

    /**
     * The owner must call this when it is done with the adapter. Otherwise EventBus keeps a
     * reference to it and the speed monitor keeps running.
     */
    public void unregister() {
        EventBus.getDefault().unregister(this);
        NetworkSpeedMonitor.getInstance().stop();
    }

    @Override
    public int getItemCount() {
        return cardTypes.size();
    }

    /**
     * The card code is the view type, so onCreateViewHolder receives the same codes, including -1
     * for the header.
     */
    @Override
    public int getItemViewType(int position) {
        return cardTypes.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = cardTypes.get(position);
        final Context context = holder.itemView.getContext();
        // A code with no branch here leaves the holder exactly as the factory created it.
        if (type == 4) {
            bindBoostAd((NativeAdHolder) holder);
        } else if (type == 6) {
            bindSmartLockCard(holder, context);
        } else if (type == 13) {
            bindAutoBoostCard(holder, context);
        } else if (type == 8) {
            BannerAdHolder bannerAdHolder = (BannerAdHolder) holder;

            // Detach the ad view from a previous holder before adding it here
            if (adView != null && adView.getParent() != null) {
                ViewGroup parent = (ViewGroup) adView.getParent();
                if (parent != null) {
                    parent.removeView(adView);
                }
            }
            // A view can have only one parent, so the container is emptied before the shared ad
            // view is attached.
            bannerAdHolder.bannerContainer.removeAllViews();
            bannerAdHolder.bannerContainer.addView(adView);
        } else if (type == 9) {
            bindTemperatureCard(holder, context);
        } else if (type == 11) {
            bindMemoryCard(holder, context);
        } else if (type == 12) {
            bindStorageCard(holder, context);
        } else if (type == 2) {
            bindNetworkCard(holder, context);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // headerView must be non-null here. It is detached from its current parent and added with
        // its current width and height. If it has not been laid out yet, both are 0.
        if (viewType == -1) {
            holder = CardViewHolderFactory.createViewHolder(parent, viewType);
            EmptyHeaderHolder headerHolder = (EmptyHeaderHolder) holder;
            if (headerView != null && headerView.getParent() != null) {
                ViewGroup parentView = (ViewGroup) headerView.getParent();
                if (parentView != null) {
                    parentView.removeView(headerView);
                }
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(headerView.getWidth(), headerView.getHeight());
            headerHolder.root.addView(headerView, params);
        } else {
            // Every code other than the header is built by the factory alone, with no extra setup.
            holder = CardViewHolderFactory.createViewHolder(parent, viewType);
        }

        return holder;
    }

    /**
     * Runs on the main thread. It finds the first network card and requests a rebind, passing the
     * event as payload. This class does not override the payload form of onBindViewHolder, so
     * RecyclerView's default falls through to the full bind, which re-reads the monitor.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkSpeedEvent speedEvent) {
        Logger.logDebug("BoostResultAdapter", "NetworkSpeed :" + speedEvent.upload);
        for (int i = 0; i < cardTypes.size(); i++) {
            int type = cardTypes.get(i);
            if (type == 2) {
                notifyItemChanged(i, speedEvent);
                // Stops at the first match, since the list holds at most one network card.
                break;
            }
        }
    }

    /**
     * Same pattern for temperature code 9. A fresh Object is passed as payload only to mark the
     * change as partial, and the full bind re-reads the temperatures.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CpuTemperatureEvent tempEvent) {
        Logger.logDebug("BoostResultAdapter", "OnGetCpuTemperature :" + tempEvent.temperature);
        for (int i = 0; i < cardTypes.size(); i++) {
            int type = cardTypes.get(i);
            if (type == 9) {
                notifyItemChanged(i, new Object());
                break;
            }
        }
    }
}
