/*
 * When Appodeal reports a loaded interstitial, asks it to show the interstitial over the activity
 * captured at construction, which is held only for that call.
 */
package com.prirovik.guitar.tuner.activity.callbacks;

import android.app.Activity;

import com.appodeal.ads.Appodeal;

/**
 * Shows a loaded interstitial on its activity.
 */
public class InterstitialCallbacks implements com.appodeal.ads.InterstitialCallbacks {

    private final Activity activity;

    public InterstitialCallbacks(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onInterstitialLoaded() {
        Appodeal.show(activity, Appodeal.INTERSTITIAL);
    }
}
