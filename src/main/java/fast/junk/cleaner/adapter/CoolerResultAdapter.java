/*
 * Shows a result screen as a RecyclerView of cards whose order is kept in a list of integer view
 * types, one entry per row. The constructor builds the first list: a header, a smart-lock card
 * when that setting is off, a native ad if one is already loaded, the network and memory cards, a
 * banner if one is ready, and the storage card. Ad-load callbacks can later insert ad types into
 * the list and notify the adapter. Binding dispatches on the type to one private method per card.
 * The constructor registers with the default EventBus and starts NetworkSpeedMonitor; the owner
 * must call unregisterEvents to undo both.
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
import fast.junk.cleaner.manager.CoolerAdManager;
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

/**
 * Suppresses the warnings from the deprecated Resources.getDrawable(int) and
 * View.setBackgroundDrawable calls in the bind methods.
 */
@SuppressWarnings("deprecation")
public class CoolerResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Card view types in display order: -1 header, 2 network, 4 native ad, 6 smart lock,
    // 8 banner ad, 9 temperature, 11 memory, 12 storage, 13 auto boost
    private List<Integer> itemTypes;
    /**
     * The single header view; because a view can have only one parent, it is detached from its old
     * parent before being placed in the header holder.
     */
    private View headerView;
    /**
     * Shared by every type-8 row; it is set either from the manager's return value or later by the
     * ad-load callback.
     */
    private ViewGroup adView;
    /**
     * May be replaced by the load callback; bindFacebookAd reads whichever ad is current at bind
     * time.
     */
    private NativeAd facebookAd;
    /**
     * Selects the native express ad path over the banner path in the constructor.
     */
    private boolean useGmsAds = true;

    /**
     * The order of the adds below sets the order of the cards on screen, since positions are the
     * indexes in itemTypes.
     */
    public CoolerResultAdapter(final Context context, View headerView) {
        super();
        this.headerView = headerView;
        itemTypes = new ArrayList<>();
        // Header row, always at position 0.
        itemTypes.add(-1);

        final SettingsStore settings = new SettingsStore(context);

        if(!settings.isScreenLockEnabled()) {
            itemTypes.add(6);
        }

        // The manager may return an ad that is already usable and may also call the listener
        // later, so both cases add the type-4 row.
        facebookAd = CoolerAdManager.getInstance().getNativeAd(new FbNativeAdLoader.AdListener() {
            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                facebookAd = nativeAd;
                if(facebookAd != null && facebookAd.isAdLoaded()) {
                    // Places the ad right after the header (1) or after the smart-lock card (2);
                    // the lock setting is read again when the callback runs.
                    int pos = settings.isScreenLockEnabled() ? 1 : 2;
                    itemTypes.add(pos, 4);
                    notifyItemInserted(pos);
                }
            }
        });

        // Covers an ad that is already loaded when the constructor runs; it then goes after the
        // header or smart-lock card.
        if(facebookAd != null && facebookAd.isAdLoaded()) {
            itemTypes.add(4);
        }

        // The network and memory cards are added on every construction.
        itemTypes.add(2);
        itemTypes.add(11);

        if(useGmsAds) {
            // This callback appends the banner at the end of the list and notifies the adapter.
            adView = CoolerAdManager.getInstance().getNativeExpressAd(new NativeExpressAdLoader.AdLoadedListener() {
                @Override
                public void onNativeExpressAdLoaded(NativeExpressAdView nativeAd) {
                    // The loaded view replaces the field so that type-8 bindings use it.
                    adView = nativeAd;
                    itemTypes.add(8);
                    notifyItemInserted(itemTypes.size() - 1);
                }
            });
        } else {
            // Banner path: the callback places the banner before the storage card rather than at
            // the end.
            adView = CoolerAdManager.getInstance().getBannerAd(new MobBannerLoader.BannerListener() {
                @Override
                public void onBannerLoaded(AdView banner) {
                    adView = banner;
                    // Insert the banner right before the storage card
                    int pos = 1;
                    // Starts at 1 to skip the header; if no 12 is found, pos ends at size() and
                    // the banner is appended. Example: [-1,6,2,11,12] stops at 4, giving
                    // [-1,6,2,11,8,12].
                    while(pos < itemTypes.size()) {
                        if(itemTypes.get(pos).intValue() == 12) {
                            break;
                        }
                        ++pos;
                    }

                    itemTypes.add(pos, 8);
                    notifyItemInserted(pos);
                }
            });
        }

        // A view the manager returned at once gets its row here, just before storage.
        if(adView != null) {
            itemTypes.add(8);
        }

        // The storage card is last when the constructor ends; later callbacks may still append
        // after it.
        itemTypes.add(12);

        // Lets the @Subscribe handlers below receive events; unregisterEvents must be called to
        // release this adapter from the bus.
        EventBus.getDefault().register(this);
        // Started here and stopped only in unregisterEvents.
        NetworkSpeedMonitor.getInstance().start();
    }

    @Override
    public int getItemCount() {
        // One row per entry in itemTypes, so inserts and removals there must be paired with notify
        // calls.
        return itemTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The stored integer is itself the view type passed to onCreateViewHolder.
        return itemTypes.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        int type = itemTypes.get(position);
        final Context context = viewHolder.itemView.getContext();

        // Each branch casts to the holder class that CardViewHolderFactory creates for that type;
        // a type with no branch (such as -1) is not bound.
        if(type == 4) {
           bindFacebookAd((NativeAdHolder) viewHolder);
        } else if(type == 6) {
            bindSmartLockCard(viewHolder, context);
        } else if(type == 13) {
            bindAutoBoostCard(viewHolder, context);
        } else if(type == 8) {
            BannerAdHolder banner = (BannerAdHolder) viewHolder;
            // The same ad view moves into whichever holder binds it, so it is removed from its
            // previous container first; otherwise addView would throw because the view already has
            // a parent.
            if (adView != null && adView.getParent() != null) {
                ViewGroup parent = (ViewGroup) adView.getParent();
                if (parent != null) {
                    parent.removeView(adView);
                }
            }
            // Clears any earlier content so that a rebind does not stack views.
            banner.bannerContainer.removeAllViews();
            banner.bannerContainer.addView(adView);
        } else if(type == 9) {
            bindTemperatureCard(viewHolder, context);
        } else if(type == 11) {
            bindMemoryCard(viewHolder, context);
        } else if(type == 12) {
            bindStorageCard(viewHolder, context);
        } else if(type == 2) {
            bindNetworkCard(viewHolder, context);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if(viewType == -1) {
            // The factory is expected to return an EmptyHeaderHolder for type -1.
            EmptyHeaderHolder headerHolder = (EmptyHeaderHolder) CardViewHolderFactory.createViewHolder(viewGroup, viewType);
            viewHolder = headerHolder;
            // The header view may still be attached to its original layout or to an earlier
            // holder, so it is detached before being re-added.
            if (headerView != null && headerView.getParent() != null) {
                ViewGroup parent = (ViewGroup) headerView.getParent();
                if (parent != null) {
                    parent.removeView(headerView);
                }
            }
            // Uses the header's current laid-out size, so it keeps the size it had in its previous
            // parent.
            ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(headerView.getWidth(), headerView.getHeight());
            headerHolder.root.addView(headerView, lp);
        } else {
            viewHolder = CardViewHolderFactory.createViewHolder(viewGroup, viewType);
        }
        return viewHolder;
    }

    /**
     * Runs on the main thread. It finds the first type-2 row and requests a rebind, passing the
     * event as the payload. This adapter does not override the payload variant of
     * onBindViewHolder, so the full bind runs, and bindNetworkCard reads the speeds from
     * NetworkSpeedMonitor rather than from the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkSpeedEvent speedEvent) {
        Logger.logDebug("CoolerResultAdapter", "NetworkSpeed :" + speedEvent.upload);
        int networkPos = -1;
        int count = itemTypes.size();
        for (int i = 0; i < count; ++i) {
            if (itemTypes.get(i) == 2) {
                networkPos = i;
                break;
            }
        }
        if (networkPos != -1) {
            notifyItemChanged(networkPos, speedEvent);
        }
    }

    /**
     * Same lookup for the first type-9 row. The fresh non-null payload marks a partial change,
     * which lets RecyclerView's DefaultItemAnimator rebind the same holder instead of cross-fading
     * it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CpuTemperatureEvent tempEvent) {
        Logger.logDebug("CoolerResultAdapter", "OnGetCpuTemperature :" + tempEvent.temperature);
        int tempPos = -1;
        int count = itemTypes.size();
        for(int i = 0; i < count; ++i) {
            if(itemTypes.get(i) == 9) {
                tempPos = i;
                break;
            }
        }
        if(tempPos != -1) {
            notifyItemChanged(tempPos, new Object());
        }
    }

    /**
     * Pairs with the registration and start in the constructor; it should be called when the
     * screen is torn down.
     */
    public void unregisterEvents() {
        EventBus.getDefault().unregister(this);
        NetworkSpeedMonitor.getInstance().stop();
    }

    /**
     * The context comes from the item view, so the click can finish the hosting Activity after
     * starting BoostActivity; the instanceof check skips finish for a non-Activity context.
     */
    private void bindMemoryCard(RecyclerView.ViewHolder holder, final Context context) {
        final ProgressCardHolder memCardHolder = (ProgressCardHolder) holder;
        memCardHolder.root.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(context, BoostActivity.class);
                intent.putExtra("entry_point", "Result Card");
                context.startActivity(intent);
                if(context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });

        ActivityManager.MemoryInfo memInfo = MemoryScanner.instance.getMemoryInfo();
        // The progress is the percentage of memory in use, computed by MemoryFormatter from the
        // MemoryInfo snapshot.
        memCardHolder.progressBar.setProgress(MemoryFormatter.percentUsedOf(memInfo));
        memCardHolder.cardTitle.setText(context.getResources().getString(R.string.card_title_memory));
        memCardHolder.cardState.setText(MemoryFormatter.formatMemoryRatio(context, memInfo));
        memCardHolder.cardIcon.setImageResource(R.mipmap.ic_card_mem);
        memCardHolder.cardAction.setText(R.string.card_action_mem);
        memCardHolder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.mem_custom_progressbar));
    }

    /**
     * Available and total bytes are read once per bind; the bar shows the used percentage, and the
     * state text shows the two values as a ratio.
     */
    private void bindStorageCard(RecyclerView.ViewHolder holder, final Context context) {
        long availableBytes = StorageStats.instance.getAvailableBytes();
        long totalBytes = StorageStats.instance.getTotalBytes();
        final ProgressCardHolder storageCardHolder = (ProgressCardHolder) holder;
        storageCardHolder.root.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the junk-clean screen and, like the other cards, finishes the current
                // activity.
                Intent intent = new Intent(context, JunkCleanActivity.class);
                intent.putExtra("entry_point", "Result Card");
                context.startActivity(intent);
                if(context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });

        MemoryScanner.instance.getMemoryInfo();
        storageCardHolder.progressBar.setProgress(MemoryFormatter.percentUsed(availableBytes, totalBytes));
        storageCardHolder.cardTitle.setText(context.getResources().getString(R.string.card_title_storage));
        storageCardHolder.cardState.setText(MemoryFormatter.formatFileSizeRatio(context, availableBytes, totalBytes));
        storageCardHolder.cardIcon.setImageResource(R.mipmap.ic_card_storage);
        storageCardHolder.cardAction.setText(R.string.card_action_storage);
        storageCardHolder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.storage_custom_progressbar));
    }


    /**
     * The up and down texts are read from NetworkSpeedMonitor on every bind, so each
     * NetworkSpeedEvent refreshes them.
     */
    private void bindNetworkCard(RecyclerView.ViewHolder holder, final Context context) {
        NetworkCardHolder networkCardHolder = (NetworkCardHolder) holder;
        networkCardHolder.networkUp.setText(NetworkSpeedMonitor.getInstance().getUploadSpeedText());
        networkCardHolder.networkDown.setText(NetworkSpeedMonitor.getInstance().getDownloadSpeedText());
        networkCardHolder.cardIcon.setImageResource(R.mipmap.ic_card_network);
        networkCardHolder.cardAction.setText(R.string.card_action_network);
        networkCardHolder.cardTitle.setText(context.getResources().getString(R.string.card_title_network));
        networkCardHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open the app if installed, otherwise its store page
                if(PackageChecker.isPackageInstalled("network.master.vpn.wifi",
                        context.getPackageManager())) {
                    Intent startTPPIntent = context.getPackageManager()
                            .getLaunchIntentForPackage("network.master.vpn.wifi");
                    // getLaunchIntentForPackage returns null when the package has no launcher
                    // activity, and then the click does nothing.
                    if(startTPPIntent != null) {
                        context.startActivity(startTPPIntent);
                    }
                } else if(PackageChecker.isPackageInstalled("com.android.vending",
                            context.getPackageManager())) {
                    Uri marketUri = Uri.parse("market://details?id=network.master.vpn.wifi");
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                    // NO_HISTORY keeps the store page out of the back stack, and MULTIPLE_TASK
                    // together with NEW_DOCUMENT opens it as a separate task.
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                            | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    try {
                        context.startActivity(marketIntent);
                    } catch(ActivityNotFoundException anfe) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=network.master.vpn.wifi")));
                    }
                } else {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=network.master.vpn.wifi")));
                }
            }
        });
    }

    private void bindTemperatureCard(RecyclerView.ViewHolder holder, final Context context) {
        ProgressCardHolder tempCardHolder = (ProgressCardHolder) holder;
        tempCardHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CoolerActivity.class);
                intent.putExtra("entry_point", "Result Card");
                context.startActivity(intent);

                if(context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        // Integer division drops the remainder, so a reading of 365 gives progress 36.
        int batteryTemp = BatteryStatusMonitor.getInstance().getTemperature();
        tempCardHolder.progressBar.setProgress(batteryTemp / 10);
        tempCardHolder.cardTitle.setText(context.getResources().getString(R.string.card_title_temperature));
        // The label text comes from BackgroundTaskManager, while the bar above comes from
        // BatteryStatusMonitor.
        tempCardHolder.cardState.setText(TemperatureUtil.formatTemperature(context, BackgroundTaskManager.getInstance().getTemperature()));
        tempCardHolder.cardIcon.setImageResource(R.mipmap.ic_card_temperature);
        tempCardHolder.cardAction.setText(R.string.card_action_temp);
        tempCardHolder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.temperature_custom_progressbar));
    }

    private void bindFacebookAd(NativeAdHolder holder) {
        // Leaves the holder as it was when there is no ad or facebookAd.isAdLoaded() is false.
        if(facebookAd == null || !facebookAd.isAdLoaded()) {
            return;
        }
        NativeAd.downloadAndDisplayImage(facebookAd.getAdIcon(), holder.icon);
        NativeAd.Image coverImage = facebookAd.getAdCoverImage();
        Log.d("CoolerResultAdapter", "adCoverImage: w:" + coverImage.getWidth() +", H:" + coverImage.getHeight());
        holder.coverMedia.setNativeAd(facebookAd);
        AdChoicesView adChoicesView = new AdChoicesView(holder.itemView.getContext(), facebookAd, true);
        // Cleared first so that repeated binds leave only one AdChoicesView, at index 0.
        holder.adChoiceContainer.removeAllViews();
        holder.adChoiceContainer.addView(adChoicesView, 0);

        holder.title.setText(facebookAd.getAdTitle());
        holder.detail.setText(facebookAd.getAdSocialContext());
        holder.actionButton.setText(facebookAd.getAdCallToAction());

        // A remote flag decides the clickable area, and the choice is reported to analytics on
        // each bind.
        boolean largeInteraction = ConfContainerHolderSingleton.largeInteractionForCoolerNative();
        AnalyticsTracker.trackCoolerNative(largeInteraction);

        // Either the whole card or only the action button is clickable
        facebookAd.registerViewForInteraction(largeInteraction ? holder.itemView : holder.actionButton);
    }

    private void bindSmartLockCard(RecyclerView.ViewHolder holder, final Context context) {
        SmartFeatureHolder smartFeatureHolder = (SmartFeatureHolder) holder;
        final SettingsStore settings = new SettingsStore(context);
        smartFeatureHolder.smartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enables the setting, then removes the card. indexOf finds its current position,
                // which ad insertions may have shifted; the -1 check ignores a second click after
                // removal.
                settings.setScreenLockEnabled(true);
                AnalyticsTracker.trackEnableSmartLock("BoostResultFragment");
                int pos = itemTypes.indexOf(6);
                if(pos != -1) {
                    itemTypes.remove(pos);
                    notifyItemRemoved(pos);
                }
            }
        });
        smartFeatureHolder.smartDescription.setText(R.string.smart_lock_description);
        smartFeatureHolder.smartIcon.setImageResource(R.mipmap.ic_card_smart_lock);
        smartFeatureHolder.cardTitle.setText(R.string.card_title_smart_lock);
        smartFeatureHolder.smartButton
                .setBackgroundDrawable(context.getResources().getDrawable(R.drawable.card_smart_lock_button_bg));
    }

    /**
     * Same flow as the smart-lock card, but it sets the auto-boost setting and removes the type-13
     * row.
     */
    private void bindAutoBoostCard(RecyclerView.ViewHolder holder, Context context) {
        SmartFeatureHolder smartFeatureHolder = (SmartFeatureHolder) holder;
        final SettingsStore settings = new SettingsStore(context);
        smartFeatureHolder.smartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settings.setAutoBoostEnabled(true);
                AnalyticsTracker.trackEnableSmartLock("BoostResultFragment");
                int pos = itemTypes.indexOf(13);
                if(pos != -1) {
                    itemTypes.remove(pos);
                    notifyItemRemoved(pos);
                }
            }
        });
        smartFeatureHolder.smartDescription.setText(R.string.auto_boost_description);
        smartFeatureHolder.smartIcon.setImageResource(R.mipmap.ic_card_auto_boost);
        smartFeatureHolder.cardTitle.setText(R.string.card_title_auto_boost);
        smartFeatureHolder.smartButton
                .setBackgroundDrawable(context.getResources().getDrawable(R.drawable.card_auto_boost_button_bg));
    }
}
