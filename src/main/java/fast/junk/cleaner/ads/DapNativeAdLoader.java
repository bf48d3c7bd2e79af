package fast.junk.cleaner.ads;

import android.content.Context;

import com.duapps.ad.DuNativeAd;

/**
 * Loads DU Ad Platform native ads for the lock screen.
 */
public class DapNativeAdLoader {
    private static final int LOCK_SCREEN_PLACEMENT = 0;
    private static Context appContext;
    private DuNativeAd nativeAd;

    /**
     * Keeps the application context that the loaders use.
     */
    public static void initSdk(Context context) {
        appContext = context.getApplicationContext();
    }

    public void loadAd() {
        if (appContext != null) {
            nativeAd = new DuNativeAd(appContext, LOCK_SCREEN_PLACEMENT);
            nativeAd.load();
        }
    }

    /**
     * The loaded ad, or null while none has filled.
     */
    public DuNativeAd getAd() {
        return nativeAd != null && nativeAd.isAdLoaded() ? nativeAd : null;
    }
}
