/*
 * Runs InterstitialHelperBase.showInterstitial under each AdState with DrivenAd, whose state and
 * readiness are fixed when it is built. The test plays the ad's dismissal and failure by calling
 * handleDismissed and handleFailed directly. The state cases send those signals again afterwards
 * and check that the action ran only once. The gallery case installs a DrivenAd as AdHelper's
 * shared helper and checks that a tapped picture opens only after dismissal.
 */
package com.dravinor.picture.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** When InterstitialHelperBase runs an action, for each AdState, with an ad that the test drives. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    /**
     * Counts the action's runs; each case resets it or starts it at zero.
     */
    private int runs;
    private final Runnable action = () -> runs++;

    /**
     * canShowFrom returns true, so only the fixed state and readiness steer showInterstitial;
     * loads counts each loadAd call.
     */
    private static final class DrivenAd extends InterstitialHelperBase {
        final int state;
        final boolean ready;
        int loads;

        DrivenAd(int state, boolean ready) {
            this.state = state;
            this.ready = ready;
        }

        @Override
        protected boolean canShowFrom(Activity activity) {
            return true;
        }

        @Override
        protected int getAdState() {
            return state;
        }

        @Override
        protected boolean isAdLoaded() {
            return ready;
        }

        @Override
        protected boolean isAdReady() {
            return ready;
        }

        @Override
        protected void loadAd() {
            loads++;
        }
    }

    /**
     * AdHelper.interstitialHelper is static. Clearing it makes the next getInterstitialHelper()
     * build and load a fresh AdNetworkInterstitial, so a DrivenAd installed by one test does not
     * reach the next.
     */
    @After
    public void appInterstitialAgain() {
        AdHelper.interstitialHelper = null;
    }

    @Test
    public void withoutAReadyAdEveryStateRunsTheActionAtOnceAndOnce() {
        for (int state : new int[] {AdState.RUN_FIRST, AdState.RUN_AFTER_SHOW, AdState.RUN_ON_DISMISS,
                AdState.RUN_ON_DISMISS_OR_FAIL}) {
            DrivenAd ad = new DrivenAd(state, false);
            runs = 0;
            // false means no ad was shown, and the action has already run.
            assertFalse(ad.showInterstitial(action));
            assertEquals(1, runs);
            ad.handleDismissed();
            ad.handleFailed();
            assertEquals(1, runs);
        }
    }

    @Test
    public void withAReadyAdRunFirstAndRunAfterShowRunAtOnce() {
        for (int state : new int[] {AdState.RUN_FIRST, AdState.RUN_AFTER_SHOW}) {
            DrivenAd ad = new DrivenAd(state, true);
            runs = 0;
            assertTrue(ad.showInterstitial(action));
            assertEquals(1, runs);
            ad.handleDismissed();
            assertEquals(1, runs);
        }
    }

    @Test
    public void withAReadyAdRunOnDismissWaitsForTheDismissalAlone() {
        DrivenAd ad = new DrivenAd(AdState.RUN_ON_DISMISS, true);
        assertTrue(ad.showInterstitial(action));
        // A failure does not run a RUN_ON_DISMISS action; the first dismissal does, and the second
        // adds nothing.
        ad.handleFailed();
        assertEquals(0, runs);
        ad.handleDismissed();
        ad.handleDismissed();
        assertEquals(1, runs);
    }

    @Test
    public void withAReadyAdRunOnDismissOrFailRunsOnAFailure() {
        DrivenAd ad = new DrivenAd(AdState.RUN_ON_DISMISS_OR_FAIL, true);
        ad.showInterstitial(action);
        assertEquals(0, runs);
        // Here the failure runs the action, and the dismissal after it adds nothing.
        ad.handleFailed();
        ad.handleDismissed();
        assertEquals(1, runs);
    }

    @Test
    public void aTappedPictureOpensOnceTheInterstitialIsDismissed() {
        DrivenAd ad = new DrivenAd(AdState.RUN_ON_DISMISS, true);
        // Set directly, so getInterstitialHelper() returns it without making its own loadAd call;
        // the single load counted at the end therefore follows the dismissal.
        AdHelper.interstitialHelper = ad;
        Gallery129589 gallery = Screens.start(Gallery129589.class, -1);
        ((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(2).performClick();
        // While the ad is up, the tap has started nothing.
        assertNull(shadowOf(gallery).getNextStartedActivity());

        ad.handleDismissed();
        Intent opened = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery129589_Content.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("index_position", -1));
        assertEquals("the next interstitial is prepared", 1, ad.loads);
    }

    @Test
    public void audioServiceReceiverTakesTheAwaitedItemOnPaused() {
        InterstitialHelperBase.awaitingAudioItem = true;
        // The intent's extra holds "Paused", the name of AudioUpdates.Type.Paused.
        new InterstitialHelperBase.AudioServiceReceiver()
                .onReceive(RuntimeEnvironment.getApplication(), new Intent("").putExtra("", "Paused"));
        assertFalse(InterstitialHelperBase.awaitingAudioItem);
    }
}
