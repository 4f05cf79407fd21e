/*
 * Stand-in for the StartApp SDK entry point, which no registry serves here: init accepts its call
 * and does nothing, as there is no ad service.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {
    public static void init(Context context, String appId, boolean returnAds) {
    }
}
