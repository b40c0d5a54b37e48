/*
 * The subclass supplies ad loading, readiness checks and an AdState mode, and this base decides
 * when the caller's Runnable runs relative to the ad. showInterstitial stores the action:
 * RUN_FIRST runs it at once, RUN_AFTER_SHOW runs it right after a ready ad, and the dismiss modes
 * leave it for handleDismissed or handleFailed, which the subclass calls from its ad callbacks.
 * runPendingAction clears the action, so each call runs it at most once. The static fields hold
 * shared audio state that the nested receiver fills in.
 */
package com.dravinor.picture.wallpaper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Runs a caller's action around an interstitial ad according to getAdState(), and reports to
 * AdHelper once the ad is settled.
 */
public abstract class InterstitialHelperBase {
    static Context appContext;
    static AudioServiceReceiver audioServiceReceiver;
    static AudioItem lastAudioItem;
    static boolean awaitingAudioItem;
    private Runnable pendingAction;

    boolean readyToShow = true;

    protected final void handleDismissed() {
        if (getAdState() == AdState.RUN_ON_DISMISS || getAdState() == AdState.RUN_ON_DISMISS_OR_FAIL) {
            runPendingAction();
        }

        AdHelper.onInterstitialDone();
    }

    /**
     * With RUN_ON_DISMISS a failed ad does not run the action; it stays stored until the next
     * showInterstitial replaces it.
     */
    protected final void handleFailed() {
        if (getAdState() == AdState.RUN_ON_DISMISS_OR_FAIL) {
            runPendingAction();
        }

        AdHelper.onInterstitialDone();
    }

    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    protected abstract boolean canShowFrom(Activity activity);

    protected abstract int getAdState();

    protected abstract boolean isAdLoaded();

    protected abstract boolean isAdReady();

    protected abstract void loadAd();

    protected void onAdClosed() {

    }

    public final boolean showInterstitial(Runnable action) {
        pendingAction = action;

        if (getAdState() == AdState.RUN_FIRST) {
            runPendingAction();
        }

        boolean adDisplayed = isAdReady();
        if (!adDisplayed || getAdState() == AdState.RUN_AFTER_SHOW) {
            // the action runs right away when no ad was shown
            runPendingAction();
        }
        if (!adDisplayed) {
            // a shown ad reports through handleDismissed or handleFailed
            AdHelper.onInterstitialDone();
        }

        return adDisplayed;
    }

    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "".equals(intent.getAction())) {
                String updateType = intent.getStringExtra("");
                // valueOf throws IllegalArgumentException for a missing or unknown type name. A
                // Paused update stores the item only while awaitingAudioItem is set, then lowers
                // the flag so that later pauses are ignored.
                switch (AudioUpdates.Type.valueOf(updateType)) {
                    case Paused:
                        if (awaitingAudioItem) {
                            lastAudioItem = intent.getParcelableExtra("");
                            awaitingAudioItem = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
