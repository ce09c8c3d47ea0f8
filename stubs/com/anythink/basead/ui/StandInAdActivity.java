/* Stand-in for the TopOn ad SDK (com.anythink), which cannot be had here: only what the app calls. */
package com.anythink.basead.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The ad network's own full-screen activity: a plain ad view, whose tap is a click, and a close
 * control. A video "plays" for PLAY_MS after the first resume.
 */
public class StandInAdActivity extends Activity {
    public static final long PLAY_MS = 5000L;
    public static final String EXTRA_PLACEMENT = "placement";

    /** What the shown ad hears from its activity. */
    public interface Ad {
        void shown();

        void clicked();

        void played();

        void closed();
    }

    private static Ad pending;

    private Ad ad;
    private boolean resumedOnce;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable play = () -> ad.played();
    public TextView adView;
    public TextView closeView;

    /** Starts this activity from the given one for the ad. */
    public static void show(Activity from, String placementId, Ad ad) {
        pending = ad;
        from.startActivity(new Intent(from, StandInAdActivity.class).putExtra(EXTRA_PLACEMENT, placementId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = pending;
        pending = null;
        FrameLayout root = new FrameLayout(this);
        adView = new TextView(this);
        adView.setText("AD");
        adView.setTextColor(Color.WHITE);
        adView.setBackgroundColor(Color.rgb(40, 90, 160));
        adView.setGravity(Gravity.CENTER);
        adView.setOnClickListener(v -> ad.clicked());
        root.addView(adView, new FrameLayout.LayoutParams(-1, -1));
        closeView = new TextView(this);
        closeView.setText("Close");
        closeView.setTextColor(Color.BLACK);
        closeView.setBackgroundColor(Color.WHITE);
        closeView.setOnClickListener(v -> finish());
        root.addView(closeView, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!resumedOnce) {
            resumedOnce = true;
            ad.shown();
            handler.postDelayed(play, PLAY_MS);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(play);
        ad.closed();
        super.onDestroy();
    }
}
