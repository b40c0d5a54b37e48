package com.dravinor.picture.wallpaper;

/**
 * When InterstitialHelperBase runs the caller's action around an interstitial ad.
 */
public class AdState {
    /** Before the ad. */
    public static final int RUN_FIRST = 0;
    /** As soon as the ad is shown. */
    public static final int RUN_AFTER_SHOW = 1;
    /** Once the ad is dismissed. */
    public static final int RUN_ON_DISMISS = 2;
    /** Once the ad is dismissed or has failed. */
    public static final int RUN_ON_DISMISS_OR_FAIL = 3;
}
