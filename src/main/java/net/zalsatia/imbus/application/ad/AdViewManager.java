/*
 * Manages one AdView, looked up by id in an activity's layout. tryLoad starts an asynchronous load
 * and shows the view once an ad arrives, pause and resume forward to the view, and destroy
 * detaches the view and releases it. After destroy the reference is null, so later lifecycle calls
 * return false.
 */
package net.zalsatia.imbus.application.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdViewManager {

    private Activity activity;

    private int adViewId;

    private AdView adView;

    private boolean enabled = true;

    public AdViewManager(Activity activity, int adViewId) {
        if (activity == null) {
            throw new NullPointerException("Argument 'activity' must be non-null.");
        }

        this.activity = activity;
        this.adViewId = adViewId;

        // If the layout has no view with this id, adView is null from the start. Then pause,
        // resume and destroy return false, and tryLoad fails on its first call to the view.
        adView = (AdView) activity.findViewById(adViewId);
    }

    /**
     * Returns true once the load has been started, not when an ad arrives. Any exception during
     * setup is swallowed and reported as false.
     */
    public boolean tryLoad() {
        try {
            // Create an ad request.
            AdRequest adRequest = AdRequestBuilder.createAdRequest();

            // Show the view when the ad has been loaded
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The listener runs later and reads the field at that moment, so destroy may
                    // already have cleared it.
                    if (adView != null && enabled) {
                        adView.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Start loading the ad in the background.
            adView.loadAd(adRequest);
            return true;
        } catch(Exception e) {
            return false;
        }
    }

    public boolean pause() {
        if(adView != null) {
            adView.pause();
            return true;
        }

        return false;
    }

    public boolean resume() {
        if(adView != null) {
            adView.resume();
            return true;
        }

        return false;
    }

    public boolean destroy() {
        if(adView != null) {
            ViewGroup adContainer = (ViewGroup) adView.getParent();

            if(adContainer != null) {
                adContainer.removeView(adView);
            }

            adView.destroy();
            adView = null;

            return true;
        }

        return false;
    }
}
