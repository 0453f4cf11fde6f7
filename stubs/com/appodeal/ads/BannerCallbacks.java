/*
 * Stand-in for the Appodeal ad SDK, which no registry serves: the banner callback interface,
 * with the one method that the app implements.
 */
package com.appodeal.ads;

public interface BannerCallbacks {

    void onBannerLoaded();
}
