package com.duapps.ad;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the DU Ad Platform native ad (an ad service, not rebuilt): a load is recorded and
 * never filled, so a() (has an ad) stays false.
 */
public class e {
    private final int placementId;
    private int requests;

    public e(Context context, int placementId) {
        this.placementId = placementId;
    }

    public void load() {
        requests++;
    }

    /** Whether an ad is loaded. */
    public boolean a() {
        return false;
    }

    /** The title. */
    public String d() {
        return null;
    }

    /** The short description. */
    public String e() {
        return null;
    }

    /** The icon URL. */
    public String f() {
        return null;
    }

    /** The image URL. */
    public String g() {
        return null;
    }

    /** The call to action. */
    public String h() {
        return null;
    }

    /** Registers the view that takes clicks. */
    public void a(View view) {
    }
}
