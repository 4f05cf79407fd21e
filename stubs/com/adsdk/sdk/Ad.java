/*
 * Stand-in for the ad SDK's Ad, which no registry serves here: the ad handed to an AdListener.
 * There is no ad service, so no ad is ever made.
 */
package com.adsdk.sdk;

public interface Ad {
}
