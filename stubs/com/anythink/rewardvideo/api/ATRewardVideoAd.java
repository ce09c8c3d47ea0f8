/* Stand-in for the TopOn ad SDK (com.anythink), which cannot be had here: only what the app calls. */
package com.anythink.rewardvideo.api;

import android.content.Context;

import com.anythink.basead.ui.StandInAdActivity;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInAd;

public class ATRewardVideoAd extends StandInAd<ATRewardVideoListener> {

    public ATRewardVideoAd(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    protected void loaded() {
        listener.onRewardedVideoAdLoaded();
    }

    @Override
    protected void failed(AdError error) {
        listener.onRewardedVideoAdFailed(error);
    }

    @Override
    protected StandInAdActivity.Ad shownAs(ATAdInfo info) {
        return new StandInAdActivity.Ad() {
            public void shown() {
                listener.onRewardedVideoAdPlayStart(info);
            }

            public void clicked() {
                listener.onRewardedVideoAdPlayClicked(info);
            }

            // This stub never sends onRewardedVideoAdPlayFailed, unlike the SDK, which reports
            // failed plays; every play here ends and rewards.
            public void played() {
                listener.onRewardedVideoAdPlayEnd(info);
                listener.onReward(info);
            }

            public void closed() {
                listener.onRewardedVideoAdClosed(info);
            }
        };
    }
}
