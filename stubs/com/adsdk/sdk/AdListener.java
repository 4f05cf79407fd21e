/*
 * Stand-in for the ad SDK's AdListener, which no registry serves here: the callbacks the app
 * implements.
 */
package com.adsdk.sdk;

public interface AdListener {
    void adClicked();

    void adClosed(Ad ad, boolean completed);

    void adLoadSucceeded(Ad ad);

    void adShown(Ad ad, boolean succeeded);

    void noAdFound();
}
