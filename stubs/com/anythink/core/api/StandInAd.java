/* Stand-in for the TopOn ad SDK (com.anythink), which cannot be had here: only what the app calls. */
package com.anythink.core.api;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.anythink.basead.ui.StandInAdActivity;

/** What the interstitial and the rewarded video share: loading, readiness and showing. */
public abstract class StandInAd<L> {
    private final Context context;
    private final String placementId;
    protected L listener;
    private boolean ready;

    protected StandInAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    protected abstract void loaded();

    protected abstract void failed(AdError error);

    /** What the listener hears from the ad activity. */
    protected abstract StandInAdActivity.Ad shownAs(ATAdInfo info);

    public void setAdListener(L listener) {
        this.listener = listener;
    }

    /**
     * Answers on the main looper: loaded when the device has an active network and the placement
     * id isn't empty, else a failure that says why.
     */
    public void load() {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        String reason = network == null || !network.isConnected() ? "no network"
                : TextUtils.isEmpty(placementId) ? "empty placement id" : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (reason == null) {
                ready = true;
                loaded();
            } else {
                failed(new AdError(reason));
            }
        });
    }

    /** True from a good load until the ad is shown. */
    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
        ready = false;
        StandInAdActivity.show(activity, placementId, shownAs(new ATAdInfo()));
    }
}
