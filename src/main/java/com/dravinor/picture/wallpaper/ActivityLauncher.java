package com.dravinor.picture.wallpaper;

import android.app.Activity;
import android.content.Intent;

public class ActivityLauncher {

    /** Starts a screen when the interstitial's rules let it run. */
    public static void launch(final Activity activity, final Intent intent) {
        AdHelper.getInterstitialHelper().showInterstitial(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }
}
