package fast.junk.cleaner.ads;

import android.content.Context;

import com.facebook.ads.NativeAd;

/**
 * Loads one Audience Network native ad and tells the listener once it has loaded.
 */
public class FbNativeAdLoader {
    public interface AdListener {
        void onAdLoaded(NativeAd ad);
    }

    private final NativeAd nativeAd;
    private AdListener listener;

    public FbNativeAdLoader(Context context, String placementId) {
        nativeAd = new NativeAd(context, placementId);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        nativeAd.loadAd();
        if (nativeAd.isAdLoaded() && listener != null) {
            listener.onAdLoaded(nativeAd);
        }
    }

    /**
     * The loaded ad, or null while none has filled.
     */
    public NativeAd getAd() {
        return nativeAd.isAdLoaded() ? nativeAd : null;
    }
}
