/*
 * Stand-in for the Appodeal ad SDK, which no registry serves: the interstitial callback interface,
 * with the one method that the app implements.
 */
package com.appodeal.ads;

public interface InterstitialCallbacks {

    void onInterstitialLoaded();
}
