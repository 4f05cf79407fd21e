/*
 * Stand-in for the ad SDK's banner AdView, which no registry serves here: a plain strip with a
 * word on it. There is no ad service, so a listener set on it is told at once that no ad was found.
 */
package com.adsdk.sdk.banner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.adsdk.sdk.AdListener;

public class AdView extends TextView {
    private AdListener listener;
    private boolean paused;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(255, 224, 130));
        setTextColor(Color.BLACK);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
        if (listener != null && !paused) {
            listener.noAdFound();
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void release() {
        listener = null;
    }
}
