package fast.junk.cleaner.ads;

import android.content.Context;

import com.facebook.ads.InterstitialAd;

/**
 * The main interstitial, requested from both AdX and Audience Network; show() shows the first one
 * that has loaded.
 */
public class InterstitialAdLoader {
    private final com.google.android.gms.ads.InterstitialAd adxAd;
    private final InterstitialAd fbAd;

    public InterstitialAdLoader(Context context, String adxUnitId, String fbPlacementId) {
        adxAd = new com.google.android.gms.ads.InterstitialAd(context, adxUnitId);
        fbAd = new InterstitialAd(context, fbPlacementId);
    }

    public void load() {
        adxAd.loadAd();
        fbAd.loadAd();
    }

    public void show() {
        if (adxAd.isLoaded()) {
            adxAd.show();
        } else if (fbAd.isAdLoaded()) {
            fbAd.show();
        }
    }
}
