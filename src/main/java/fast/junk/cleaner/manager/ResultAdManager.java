package fast.junk.cleaner.manager;

import android.content.Context;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

import fast.junk.cleaner.ads.FbNativeAdLoader;
import fast.junk.cleaner.ads.MobBannerLoader;
import fast.junk.cleaner.ads.NativeExpressAdLoader;

/**
 * The ads of one result screen: its activity loads them, and its card adapter takes whatever has
 * filled, or is told through the listener when it fills later.
 */
public class ResultAdManager {
    private final String placement;
    private MobBannerLoader bannerLoader;
    private NativeExpressAdLoader expressLoader;
    private FbNativeAdLoader nativeLoader;

    ResultAdManager(String placement) {
        this.placement = placement;
    }

    public void loadAdmobBanner(Context context) {
        bannerLoader = new MobBannerLoader(context, placement + "_banner");
        bannerLoader.loadAd();
        expressLoader = new NativeExpressAdLoader(context, placement + "_native_express");
        expressLoader.loadAd();
    }

    public void loadFbNative(Context context) {
        nativeLoader = new FbNativeAdLoader(context, placement + "_native");
        nativeLoader.loadAd();
    }

    public NativeAd getNativeAd(FbNativeAdLoader.AdListener listener) {
        if (nativeLoader == null) {
            return null;
        }
        nativeLoader.setAdListener(listener);
        return nativeLoader.getAd();
    }

    public NativeExpressAdView getNativeExpressAd(NativeExpressAdLoader.AdLoadedListener listener) {
        if (expressLoader == null) {
            return null;
        }
        expressLoader.setListener(listener);
        return expressLoader.getAd();
    }

    public AdView getBannerAd(MobBannerLoader.BannerListener listener) {
        if (bannerLoader == null) {
            return null;
        }
        bannerLoader.setListener(listener);
        return bannerLoader.getAd();
    }
}
