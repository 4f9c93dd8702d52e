// Stand-in for Google Mobile Ads (com.google.android.gms.ads, an ad service): no network; initialize
// answers at once, a rewarded ad loads at once, and show() reports shown, then the reward
// (type "save", amount 1), then dismissed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * A rewarded ad of one ad unit. load() hands a fresh ad to the callback at once (on the calling
 * thread); show() calls, in order, onAdShowedFullScreenContent, the reward listener with type
 * "save" and amount 1, and onAdDismissedFullScreenContent.
 */
public class RewardedAd {
    /** Reward every unit of this stand-in grants. */
    static final String REWARD_TYPE = "save";
    static final int REWARD_AMOUNT = 1;

    private FullScreenContentCallback fullScreenContentCallback;

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            RewardedAdLoadCallback loadCallback) {
        loadCallback.onAdLoaded(new RewardedAd());
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
        if (rewardListener != null) {
            rewardListener.onUserEarnedReward(new RewardItem() {
                @Override
                public String getType() {
                    return REWARD_TYPE;
                }

                @Override
                public int getAmount() {
                    return REWARD_AMOUNT;
                }
            });
        }
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }
}
