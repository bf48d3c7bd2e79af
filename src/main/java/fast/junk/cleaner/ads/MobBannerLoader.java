package fast.junk.cleaner.ads;

import android.content.Context;

import com.google.android.gms.ads.AdView;

/**
 * Loads one AdMob banner view and tells the listener once it has loaded.
 */
public class MobBannerLoader {
    public interface BannerListener {
        void onBannerLoaded(AdView banner);
    }

    private final AdView banner;
    private BannerListener listener;

    public MobBannerLoader(Context context, String adUnitId) {
        banner = new AdView(context, adUnitId);
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        banner.loadAd();
        if (banner.isLoaded() && listener != null) {
            listener.onBannerLoaded(banner);
        }
    }

    /**
     * The loaded banner, or null while none has filled.
     */
    public AdView getAd() {
        return banner.isLoaded() ? banner : null;
    }
}
