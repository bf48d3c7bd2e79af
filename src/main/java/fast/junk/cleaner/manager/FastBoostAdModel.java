package fast.junk.cleaner.manager;

import android.content.Context;
import android.view.ViewGroup;

import com.facebook.ads.NativeAd;

import fast.junk.cleaner.ads.FbNativeAdLoader;
import fast.junk.cleaner.ads.NativeExpressAdLoader;

/**
 * The ad shown with the fast boost result: an AdMob native express ad, else an Audience Network
 * native ad, else none.
 */
public class FastBoostAdModel {
    public interface FastBoostAdCallback {
        void onNoAd();

        void onExpressAdReady(ViewGroup expressView);

        void onFbAdReady(NativeAd nativeAd);
    }

    private static final FastBoostAdModel instance = new FastBoostAdModel();
    private NativeExpressAdLoader expressLoader;
    private FbNativeAdLoader nativeLoader;

    public static FastBoostAdModel getInstance() {
        return instance;
    }

    public void init(Context context) {
        expressLoader = new NativeExpressAdLoader(context, "fast_boost_native_express");
        expressLoader.loadAd();
        nativeLoader = new FbNativeAdLoader(context, "fast_boost_native");
        nativeLoader.loadAd();
    }

    public void showAd(FastBoostAdCallback callback) {
        if (expressLoader != null && expressLoader.getAd() != null) {
            callback.onExpressAdReady(expressLoader.getAd());
        } else if (nativeLoader != null && nativeLoader.getAd() != null) {
            callback.onFbAdReady(nativeLoader.getAd());
        } else {
            callback.onNoAd();
        }
    }
}
