/*
 * Stand-in for the ad network's interstitial. No ad network can be reached here: it never has an
 * ad ready, so InterstitialHelperBase runs each action at once.
 */
package com.dravinor.picture.wallpaper.ads;

import android.app.Activity;

import com.dravinor.picture.wallpaper.AdState;
import com.dravinor.picture.wallpaper.InterstitialHelperBase;

public class AdNetworkInterstitial extends InterstitialHelperBase {

    @Override
    protected boolean canShowFrom(Activity activity) {
        return true;
    }

    @Override
    protected int getAdState() {
        return AdState.RUN_ON_DISMISS_OR_FAIL;
    }

    @Override
    protected boolean isAdLoaded() {
        return false;
    }

    @Override
    protected boolean isAdReady() {
        return false;
    }

    @Override
    protected void loadAd() {
        // There is no ad to load.
    }
}
