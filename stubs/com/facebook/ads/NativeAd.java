package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for the Facebook Audience Network native ad (an ad service, not rebuilt): a request is
 * recorded and never filled, so d() (is loaded) stays false and the screens take their no-ad path.
 */
public class NativeAd {
    public static class Image {
        /** The image URL. */
        public String a() {
            return null;
        }

        public int getWidth() {
            return 0;
        }

        public int getHeight() {
            return 0;
        }
    }

    private final String placementId;
    private int requests;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void loadAd() {
        requests++;
    }

    /** Whether an ad has been loaded: never, as nothing fills. */
    public boolean d() {
        return false;
    }

    /** The icon. */
    public Image f() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    /** The title. */
    public String i() {
        return null;
    }

    /** The body. */
    public String j() {
        return null;
    }

    /** The social context. */
    public String k() {
        return null;
    }

    /** The call to action. */
    public String l() {
        return null;
    }

    public void registerViewForInteraction(View view) {
    }

    public static void downloadAndDisplayImage(Image image, ImageView view) {
    }
}
