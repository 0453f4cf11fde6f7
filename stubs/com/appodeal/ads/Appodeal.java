/*
 * Stand-in for the Appodeal ad SDK, which no registry serves. No ad ever loads or shows, so no
 * callback is ever called; each call logs one line under the tag "Appodeal" with its ad types.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.util.Log;

public final class Appodeal {

    /**
     * Ad types are bit flags: the tuner asks for 4 (banners), the frequency screen for 7
     * (banners and interstitials).
     */
    public static final int INTERSTITIAL = 3;
    public static final int BANNER_BOTTOM = 8;

    private static final String TAG = "Appodeal";

    private Appodeal() {
    }

    public static void setAutoCache(final int adTypes, final boolean autoCache) {
        Log.i(TAG, "setAutoCache " + adTypes + " " + autoCache);
    }

    public static void initialize(final Activity activity, final String appKey, final int adTypes) {
        Log.i(TAG, "initialize " + adTypes + " for " + activity.getLocalClassName());
    }

    public static void cache(final Activity activity, final int adTypes) {
        Log.i(TAG, "cache " + adTypes + " for " + activity.getLocalClassName());
    }

    public static void setBannerCallbacks(final BannerCallbacks callbacks) {
        Log.i(TAG, "setBannerCallbacks " + callbacks.getClass().getName());
    }

    public static void setInterstitialCallbacks(final InterstitialCallbacks callbacks) {
        Log.i(TAG, "setInterstitialCallbacks " + callbacks.getClass().getName());
    }

    public static void onResume(final Activity activity, final int adTypes) {
        Log.i(TAG, "onResume " + adTypes + " for " + activity.getLocalClassName());
    }

    public static boolean show(final Activity activity, final int adTypes) {
        Log.i(TAG, "show " + adTypes + " for " + activity.getLocalClassName() + ": no ad loaded");
        return false;
    }
}
