package fast.junk.cleaner.manager;

import android.content.Context;

import com.duapps.ad.DuNativeAd;
import com.google.android.gms.ads.AdView;
import com.facebook.ads.NativeAd;

import fast.junk.cleaner.ads.DapNativeAdLoader;
import fast.junk.cleaner.ads.FbNativeAdLoader;
import fast.junk.cleaner.ads.MobBannerLoader;

/**
 * The lock screen's ad, preloaded when the screen goes off: a DU native ad, else an Audience
 * Network native ad, else an AdMob banner. Nothing is handed over while none has filled.
 */
public class ScreenLockAdModel {
    public interface ScreenLockAdCallback {
        void onDuAdReady(DuNativeAd adData);

        void onFbAdReady(NativeAd adData);

        void onAdmobAdReady(AdView adView);
    }

    private static final ScreenLockAdModel instance = new ScreenLockAdModel();
    private final DapNativeAdLoader duLoader = new DapNativeAdLoader();
    private FbNativeAdLoader fbLoader;
    private MobBannerLoader bannerLoader;

    public static ScreenLockAdModel getInstance() {
        return instance;
    }

    public void loadAds(Context context) {
        duLoader.loadAd();
        fbLoader = new FbNativeAdLoader(context, "lock_screen_native");
        fbLoader.loadAd();
        bannerLoader = new MobBannerLoader(context, "lock_screen_banner");
        bannerLoader.loadAd();
    }

    public void requestAd(ScreenLockAdCallback callback) {
        if (duLoader.getAd() != null) {
            callback.onDuAdReady(duLoader.getAd());
        } else if (fbLoader != null && fbLoader.getAd() != null) {
            callback.onFbAdReady(fbLoader.getAd());
        } else if (bannerLoader != null && bannerLoader.getAd() != null) {
            callback.onAdmobAdReady(bannerLoader.getAd());
        }
    }
}
