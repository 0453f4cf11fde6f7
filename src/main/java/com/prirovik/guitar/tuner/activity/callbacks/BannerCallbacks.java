package com.prirovik.guitar.tuner.activity.callbacks;

import android.app.Activity;

import com.appodeal.ads.Appodeal;

/**
 * Shows a loaded banner at the bottom of its activity.
 */
public class BannerCallbacks implements com.appodeal.ads.BannerCallbacks {

    private final Activity activity;

    public BannerCallbacks(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onBannerLoaded() {
        Appodeal.show(activity, Appodeal.BANNER_BOTTOM);
    }
}
