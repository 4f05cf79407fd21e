/*
 * Stand-in for the ad SDK's interstitial AdManager, which no registry serves here. There is no ad
 * service, so no ad is ever loaded: every request reports noAdFound to the listener.
 */
package com.adsdk.sdk;

import android.content.Context;

public class AdManager {
    private AdListener listener;

    public AdManager(Context context, String requestUrl, String publisherId, boolean includeLocation) {
    }

    public void setInterstitialAdsEnabled(boolean enabled) {
    }

    public void setVideoAdsEnabled(boolean enabled) {
    }

    public void setPrioritizeVideoAds(boolean prioritize) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void requestAd() {
        if (listener != null) {
            listener.noAdFound();
        }
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void showAd() {
    }
}
