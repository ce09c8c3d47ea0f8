/* Stand-in for the TopOn ad SDK (com.anythink), which cannot be had here: only what the app calls. */
package com.anythink.interstitial.api;

import android.content.Context;

import com.anythink.basead.ui.StandInAdActivity;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.StandInAd;

public class ATInterstitial extends StandInAd<ATInterstitialListener> {

    public ATInterstitial(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    protected void loaded() {
        listener.onInterstitialAdLoaded();
    }

    @Override
    protected void failed(AdError error) {
        listener.onInterstitialAdLoadFail(error);
    }

    @Override
    protected StandInAdActivity.Ad shownAs(ATAdInfo info) {
        return new StandInAdActivity.Ad() {
            public void shown() {
                listener.onInterstitialAdShow(info);
            }

            public void clicked() {
                listener.onInterstitialAdClicked(info);
            }

            // played sends nothing, so the video callbacks never fire here; the SDK sends them for
            // video interstitials.
            public void played() {
            }

            public void closed() {
                listener.onInterstitialAdClose(info);
            }
        };
    }
}
