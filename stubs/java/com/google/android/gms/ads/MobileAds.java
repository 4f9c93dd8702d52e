// Stand-in for Google Mobile Ads (com.google.android.gms.ads, an ad service): no network; initialize
// answers at once, a rewarded ad loads at once, and show() reports shown, then the reward
// (type "save", amount 1), then dismissed.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private MobileAds() {
    }

    /** Nothing to set up; tells the listener at once (on the calling thread). */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            listener.onInitializationComplete(new InitializationStatus() {
            });
        }
    }
}
