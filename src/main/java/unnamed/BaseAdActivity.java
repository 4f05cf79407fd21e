/*
 * Base for activities that carry two banner views, an AdView and a StartApp Banner, and show one
 * of them at a time. onPostCreate looks both up by id after the subclass's onCreate has set its
 * layout, then attaches an AdController as the AdView's listener. The controller swaps to the
 * banner when the AdView finds no ad and back when one loads, keeping the visible one in
 * activeView. It also resumes the AdView five seconds after each screen-on broadcast. onDestroy
 * calls finish so that the receiver the controller registered is removed.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.banner.AdView;
import com.startapp.android.publish.banner.Banner;

import net.pelnolin.notlog.R;

public abstract class BaseAdActivity extends Activity {

    /**
     * Set only in the first branch of onPostCreate, so onDestroy checks it for null before calling
     * finish.
     */
    private AdController adListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setIcon(R.drawable.ic_app);
    }

    @Override
    protected void onDestroy() {
        if(adListener != null) {
            adListener.finish();
        }

        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        final AdView adView = findViewById(R.id.adView);
        Banner banner = findViewById(R.id.startAppBanner);

        if(!"noads".equals("full")) {
            adListener = new AdController(adView, banner);
            adView.setAdListener(adListener);
        }
        else {
            ViewGroup adContainer = (ViewGroup)adView.getParent();

            // The AdView is paused and released before it is detached, and afterwards the
            // container itself is removed from its own parent.
            adView.pause();
            adView.release();
            banner.hideBanner();

            adContainer.removeView(adView);
            adContainer.removeView(banner);

            ((ViewGroup)adContainer.getParent()).removeView(adContainer);
        }
    }

    /**
     * Listener that swaps between the two views as ad results arrive; it also owns the screen-on
     * receiver, which stays registered until finish runs.
     */
    public class AdController implements AdListener {

        private AdView adView;
        private Banner banner;

        private BroadcastReceiver resumeReceiver;

        private View activeView;

        public AdController(AdView adView, Banner banner) {
            this.adView = adView;
            this.banner = banner;

            activeView = adView;

            // The AdView starts as the active view, so the banner stays hidden until the first
            // noAdFound.
            banner.hideBanner();

            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            resumeReceiver = new BroadcastReceiver() {

                // Registered without a Handler, onReceive runs on the main thread, so the Handler
                // created here posts to the main looper.
                @Override
                public void onReceive(Context context, Intent intent) {
                    // resume the ad view a few seconds after the screen turns on
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        AdController.this.adView.resume();
                                    }
                                    catch(Exception e) {
                                        Log.e("resumeAds", "" + e.getMessage());
                                    }
                                }
                            },
                            5000);
                }
            };
            // Registered on the enclosing activity, so finish has to run to unregister it.
            registerReceiver(resumeReceiver, intentFilter);
        }

        public void finish() {
            if(resumeReceiver != null) {
                BaseAdActivity.this.unregisterReceiver(resumeReceiver);
            }
        }

        @Override
        public void adClicked() {
        }

        @Override
        public void adClosed(Ad ad, boolean b) {
        }

        @Override
        public void adLoadSucceeded(Ad ad) {
            // Switches only when the banner is active, so repeated load successes while the AdView
            // is showing change nothing.
            if(banner == activeView) {
                banner.hideBanner();
                adView.setVisibility(View.VISIBLE);
                activeView = adView;
            }
        }

        @Override
        public void adShown(Ad ad, boolean b) {
        }

        @Override
        public void noAdFound() {
            // Likewise runs once per change: further no-ad reports while the banner is showing are
            // ignored.
            if(adView == activeView) {
                adView.setVisibility(View.GONE);
                adView.resume();

                activeView = banner;
                banner.showBanner();
            }
        }
    }
}
