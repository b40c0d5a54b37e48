package com.dravinor.picture.wallpaper;

import android.app.Activity;
import android.widget.LinearLayout;

import com.dravinor.picture.wallpaper.ads.AdNetworkBanner;
import com.dravinor.picture.wallpaper.ads.AdNetworkInterstitial;

/**
 * Puts the ad network's banners into the screens and keeps the app's one interstitial.
 */
public class AdHelper {
    static InterstitialHelperBase interstitialHelper;

    static InterstitialHelperBase getInterstitialHelper() {
        if (interstitialHelper == null) {
            interstitialHelper = new AdNetworkInterstitial();
            interstitialHelper.loadAd();
        }
        return interstitialHelper;
    }

    public static void loadAd(Activity activity, LinearLayout layout, AdConfig.Placement placement) {
        if (layout != null) {
            layout.addView(new AdNetworkBanner(activity, placement.name()));
        }
    }

    /** Called once an interstitial is settled: prepares the next one. */
    public static void onInterstitialDone() {
        getInterstitialHelper().loadAd();
    }
}
