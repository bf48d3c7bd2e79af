package fast.junk.cleaner.ads;

import android.content.Context;

/**
 * The main interstitial, from AdX or Audience Network. Neither ad service is rebuilt here, so a
 * load never fills and show() has nothing to show.
 */
public class InterstitialAdLoader {
    private final String adxUnitId;
    private final String fbPlacementId;

    public InterstitialAdLoader(Context context, String adxUnitId, String fbPlacementId) {
        this.adxUnitId = adxUnitId;
        this.fbPlacementId = fbPlacementId;
    }

    public void load() {
    }

    public void show() {
    }
}
