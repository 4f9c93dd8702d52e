// Stand-in for Google Mobile Ads (com.google.android.gms.ads, an ad service): no network; initialize
// answers at once, a rewarded ad loads at once, and show() reports shown, then the reward
// (type "save", amount 1), then dismissed.
package com.google.android.gms.ads;

/** Callbacks of a full-screen ad; override the ones you need. */
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
