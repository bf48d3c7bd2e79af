package fast.junk.cleaner.ads;

import android.content.Context;

import com.google.android.gms.ads.NativeExpressAdView;

/**
 * Loads one AdMob native express ad view and tells the listener once it has loaded.
 */
public class NativeExpressAdLoader {
    public interface AdLoadedListener {
        void onNativeExpressAdLoaded(NativeExpressAdView adView);
    }

    private final NativeExpressAdView adView;
    private AdLoadedListener listener;

    public NativeExpressAdLoader(Context context, String adUnitId) {
        adView = new NativeExpressAdView(context, adUnitId);
    }

    public void setListener(AdLoadedListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        adView.loadAd();
        if (adView.isLoaded() && listener != null) {
            listener.onNativeExpressAdLoaded(adView);
        }
    }

    /**
     * The loaded ad view, or null while none has filled.
     */
    public NativeExpressAdView getAd() {
        return adView.isLoaded() ? adView : null;
    }
}
