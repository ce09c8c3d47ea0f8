/*
 * Picks and shows a full-screen ad through the AnyThink SDK, then lets the user leave it early
 * through an added skip label. showAd reads the config array and the ad-free and recent-show
 * settings, chooses an interstitial or a reward video, and reports through the caller's
 * AdResultCallback. Before an ad is shown, awaitAdActivity opens a 10-second window. The lifecycle
 * hooks from registerLifecycle then watch for a resumed activity whose class name matches an SDK
 * prefix and add the skip view to its content frame. Pressing it finishes that activity and
 * settles the callback through finishAd, with pendingCallback stopping the later close event from
 * notifying again.
 */
package com.my.browserplus.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.ledu.publiccode.net.request.request.ClickReporter;
import com.ledu.publiccode.util.AdActionUtil;
import com.ledu.publiccode.util.AdSettingsUtil;
import com.ledu.publiccode.util.AdUrlBuilder;
import com.ledu.publiccode.util.EventLogger;

import java.util.Arrays;
import java.util.List;

import org.adblockplus.libadblockplus.R;

public class AdSkipManager {
    private String TAG = "adutilstest";
    private static AdSkipManager instance;
    private AdResultCallback adCallback;
    /**
     * Holds the callback a skip press already settled, so the close event of the same reward ad
     * only clears state; resetState(true) clears it.
     */
    private AdResultCallback pendingCallback;
    ATInterstitial interstitialAd;
    ATRewardVideoAd rewardVideoAd;
    /**
     * adShown is set just before a reward video is shown and rewarded when the SDK grants the
     * reward; finishAd reports a reward only when both are set.
     */
    private boolean adShown, rewarded;
    private Runnable timeoutRunnable;
    private String[] configArr; // 广告配置数组
    // 广告类型，1为开屏
    private int adType=1;


    private View skipButton;
    /**
     * Set by onTimeout and cleared by scheduleTimeout; while set, late load or failure events from
     * the reward ad return early so the call is not settled twice.
     */
    private boolean timedOut;
    /**
     * True for splash requests shown within two hours or with a show count of at most 3; it
     * selects the splash interstitial placement and, on splash requests, the early exit for config
     * value "5".
     */
    private boolean isStandard = true;
    private boolean lifecycleRegistered;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    private Activity skipActivity;
    /**
     * Class-name prefixes of ad SDK activities; only a resumed activity matching one of these
     * receives the skip view.
     */
    private final List<String> adActivityPrefixes = Arrays.asList(
            "com.baidu.mobads.sdk.api.",
            "com.qq.e.ads.",
            "com.anythink.basead.ui."
    );
    /**
     * Opened by awaitAdActivity and closed when a matching activity is found, when the deadline
     * passes, or by clearAwaiting.
     */
    private boolean awaitingAdActivity;
    private long awaitDeadline;
    private long skipDelayMs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable attachRunnable;
    /**
     * Set when a matching activity is found and cleared by the first attach, so one waiting window
     * adds at most one skip view.
     */
    private boolean attachSkipPending;

    /**
     * Empty defaults for the callbacks the skip logic ignores, so the subclass in
     * registerLifecycle supplies only resumed, paused and destroyed.
     */
    private abstract static class ActivityLifecycleAdapter implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }
        @Override
        public void onActivityStarted(Activity activity) {
        }
        @Override
        public void onActivityStopped(Activity activity) {
        }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }

    /**
     * Fallback and interstitial paths report (true, false), a closed reward video reports
     * (granted, true), and a skip reports the same value for both arguments.
     */
    public interface AdResultCallback {
        void onResult(boolean rewardReached, boolean adCompleted);
    }

    private AdSkipManager() {}
    /**
     * Lazily creates the shared instance, checking again inside the class lock so two threads
     * racing on first use build only one.
     */
    public static AdSkipManager getInstance() {
        if (instance == null) {
            synchronized (AdSkipManager.class) {
                if (instance == null) {
                    instance = new AdSkipManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reloads the config, then splash requests (adType 1) return (true, false) at once when
     * ad-free, or when config slot 4 is "5" and the request counts as standard. Slot 11 picks the
     * format: 0 gives an interstitial, 2 a reward video. Any other value gives an interstitial for
     * adType up to 1 unless slot 4 is "3", and a reward video otherwise.
     */
    public void showAd(Context context,int adType, AdResultCallback callback) {
        AdSettingsUtil.initConfig(context);
        configArr = AdSettingsUtil.alldata( context );

        String adTypeAll = "";
        if (configArr != null&&configArr.length> 4) {
            adTypeAll = configArr[4];
        }
        this.adType=adType;


        if (adType == 1) {
            if( AdSettingsUtil.isAdFree(context) ) {
                notifyCallback(callback, true, false);
                return;
            }
            // Example: last shown three hours ago with a count of 5 makes isStandard false; a
            // count of 3 would keep it true whatever the time.
            boolean wasShownRecently = wasShownRecently(context);
            long count = AdSettingsUtil.getShowCount(context);
            // 两小时内展示过或展示次数不超过3次时，展示标准广告
            if (wasShownRecently || count <= 3) {
                isStandard = true;
            } else {
                isStandard = false;
            }
            // adTypeAll为5且为标准广告时，不加载广告
            if ( "5".equals(adTypeAll)&&isStandard ) {
                notifyCallback(callback, true, false);
                return;
            }
        }else {
            isStandard = false;
        }

        int rewardVideoConfig = 0;
        try {
            // A short array or a non-numeric slot 11 leaves 0, so the interstitial branch runs.
            if (configArr != null && configArr.length >= 12) {
                rewardVideoConfig = Integer.parseInt(configArr[11]);
            }
        } catch (Exception e) {
        }

        if (rewardVideoConfig == 0) {
            // 全屏视频广告
            loadInterstitial(context);
            // The caller is released at once; the interstitial loads and shows on its own, and its
            // outcome never reaches the callback.
            notifyCallback(callback, true, false);
        } else if (rewardVideoConfig == 2) {
            // 激励视频广告
            loadRewardVideo(context, callback);
        } else if ((adType<=1)&&!"3".equals(adTypeAll)) {
            // 全屏自渲染插屏广告
            loadInterstitial(context);
            notifyCallback(callback, true, false);
        } else {
            // 激励视频广告
            loadRewardVideo(context, callback);
        }
    }

    /**
     * Standard splash requests use config slot 8 as the placement, others slot 12, each falling
     * back to a string resource when the array is too short. The ad shows as soon as it loads,
     * casting the context to Activity, and exceptions during setup are printed and swallowed.
     */
    private void loadInterstitial(Context context){
        try {
            String topon_codeId;
            if(adType ==1&&isStandard){
                if(configArr!=null&&configArr.length>=9){
                    topon_codeId = configArr[8];
                }else{
                    topon_codeId = context.getString(R.string.topon_example_interstitial_id);
                }
            }else{
                if(configArr!=null&&configArr.length>=13){
                    topon_codeId = configArr[12];
                }else{
                    topon_codeId = context.getString(R.string.topon_fullscreenid);
                }
            }

            interstitialAd = new ATInterstitial(context, topon_codeId);
            interstitialAd.setAdListener(new ATInterstitialListener() {
                @Override
                public void onInterstitialAdLoaded() {
                    // 等待广告activity出现，以便添加跳过按钮
                    if (interstitialAd.isAdReady()) {
                        // The window opens before show so the ad activity's first resume is
                        // caught; a wait of 0 attaches the skip view during that resume.
                        if (isStandard||adType ==1) {
                            awaitAdActivity(0);
                        }
                        interstitialAd.show((Activity) context);
                    }
                }

                @Override
                public void onInterstitialAdLoadFail(AdError adError) {
                }

                @Override
                public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                }

                @Override
                public void onInterstitialAdClose(ATAdInfo atAdInfo) {

                }

                @Override
                public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {

                }

                @Override
                public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {

                }

                @Override
                public void onInterstitialAdVideoError(AdError adError) {

                }

                @Override
                public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
                    if(AdSettingsUtil.isClickReportEnabled(context)){
                        AdActionUtil.recordAction(context,5);
                        // Example: adType 1 appends "&adplatform=topon&adtype=开屏1" to the base
                        // click URL.
                        String url= AdUrlBuilder.buildUrl(context,"click") +
                                "&adplatform=topon&adtype=开屏"+adType;
                        ClickReporter.report(context,url);
                    }
                }
            });
            interstitialAd.load();

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets per-call state, reuses or builds the reward ad, arms the 15-second timeout and starts
     * the load; any failure along the way falls back to an interstitial and reports (true, false).
     */
    private void loadRewardVideo(Context context, AdResultCallback callback) {
        try {
            adCallback = callback;
            pendingCallback = null;
            adShown = false;
            rewarded = false;

            // A new ad and listener are built only when the previous one was cleared on close,
            // skip, failure or timeout. The listener keeps the callback and context from the call
            // that created it, but reports a failed load to adCallback, the current call's.
            if(rewardVideoAd==null){
                String topon_codeId = context.getString(R.string.topon_rewardId);
                rewardVideoAd = new ATRewardVideoAd(context, topon_codeId);
                rewardVideoAd.setAdListener(new ATRewardVideoListener() {
                    // Belongs to the listener, so it starts false only when a new ad and listener
                    // are built, and is not cleared by resetState.
                    boolean rewardGranted = false;
                    @Override
                    public void onRewardedVideoAdLoaded() {
                        // Once the timeout has settled the call, a late load is dropped rather
                        // than shown.
                        if (timedOut) {
                            return;
                        }
                        cancelTimeout();
                        try {
                            if (null!=rewardVideoAd&&rewardVideoAd.isAdReady()) {
                                if (isStandard||adType ==1) {
                                    awaitAdActivity(0);
                                }
                                // Marked before show so a skip press can count the reward if
                                // onReward has already fired.
                                adShown = true;
                                rewardVideoAd.show((Activity) context);
                            } else {
                                // Loaded but not ready takes the same fallback as a failed load.
                                loadInterstitial(context);
                                notifyCallback(adCallback, true, false);
                                resetState(true);
                            }
                        } catch (Exception e) {
                            loadInterstitial(context);
                            notifyCallback(adCallback, true, false);
                            resetState(true);
                        }
                    }

                    @Override
                    public void onRewardedVideoAdFailed(AdError adError) {
                        if (timedOut) {
                            return;
                        }
                        cancelTimeout();
                        onAdFailed(context, adCallback,"onRewardedVideoAdFailed:"+adError.getFullErrorInfo());
                    }

                    @Override
                    public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {

                    }

                    @Override
                    public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {

                    }

                    @Override
                    public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
                    }

                    @Override
                    public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                        cancelTimeout();
                        rewardVideoAd=null;
                        // After a skip, pendingCallback equals the callback of the call that built
                        // this listener, so the close only clears state; otherwise it reports the
                        // reward flag with completion and logs whether the reward was granted.
                        if (callback == pendingCallback){
                            pendingCallback = null;
                            resetState(true);
                        } else {
                            notifyCallback(adCallback, rewardGranted, true);
                            EventLogger.onEvent(context, "video_click", rewardGranted ? "rewardYes" : "rewardNo");
                            resetState(true);
                            pendingCallback = null;
                        }
                    }

                    @Override
                    public void onReward(ATAdInfo atAdInfo) {
                        rewardGranted = true;
                        // rewarded feeds finishAd when the user skips; rewardGranted feeds the
                        // close path.
                        rewarded = true;
                    }

                    @Override
                    public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
                        if(AdSettingsUtil.isClickReportEnabled(context)){
                            AdActionUtil.recordAction(context,5);
                            String url= AdUrlBuilder.buildUrl(context,"click") +
                                    "&adplatform=topon&adtype=激励"+adType;
                            ClickReporter.report(context,url);
                        }
                    }
                });
            }
            // 加载超时兜底
            scheduleTimeout(context, adCallback);
            // The timeout is armed before load, so a load that never calls back still settles the
            // call after 15 seconds.
            rewardVideoAd.load();
        } catch (Throwable e) {
            // Any exception while building or loading takes the interstitial fallback with (true,
            // false).
            loadInterstitial(context);
            notifyCallback(adCallback, true, false);
            resetState(true);
        }
    }

    /**
     * Shared fallback for load failure and timeout: an interstitial is shown instead, (true,
     * false) is reported, and all state including pendingCallback is cleared.
     */
    private void onAdFailed(Context context, AdResultCallback callback, String reason) {
        loadInterstitial(context);
        notifyCallback(callback, true, false);
        resetState(true);
    }

    /** 点击跳过后立即结算，并记下回调，避免关闭时重复通知 */
    private void finishAd() {
        cancelTimeout();
        pendingCallback = adCallback;
        // Example: shown and rewarded reports (true, true); shown but skipped before onReward
        // reports (false, false).
        boolean rewardReached = adShown && rewarded;
        notifyCallback(pendingCallback, rewardReached, rewardReached);
        // pendingCallback survives so the close event that follows the finished activity sees it
        // and does not notify again.
        resetState(false);
    }

    /**
     * Only finishAd passes false, keeping the marker the close path checks.
     */
    private void resetState(boolean clearPending) {
        adCallback = null;
        rewardVideoAd = null;
        adShown = false;
        rewarded = false;
        if (clearPending) {
            pendingCallback = null;
        }
    }
    /**
     * Replaces any earlier timeout, clears timedOut and posts onTimeout to the main looper after
     * 15000 ms.
     */
    private void scheduleTimeout(Context context, AdResultCallback callback) {
        cancelTimeout();
        timedOut = false;
        timeoutRunnable = () -> onTimeout(context, callback);
        mainHandler.postDelayed(timeoutRunnable, 15000L);
    }
    private void cancelTimeout() {
        if (timeoutRunnable != null) {
            mainHandler.removeCallbacks(timeoutRunnable);
            timeoutRunnable = null;
        }
    }
    /**
     * Sets timedOut first so events arriving later return early, and drops the ad so the next
     * reward request builds a new one.
     */
    private void onTimeout(Context context, AdResultCallback callback) {
        timedOut = true;
        rewardVideoAd=null;
        onAdFailed(context, callback, "timeout");
    }
    public void notifyCallback(AdResultCallback callback, boolean rewardReached, boolean adCompleted) {
        if (callback != null) {
            callback.onResult(rewardReached, adCompleted);
        }
    }

    /**
     * Installs the activity hooks once; a null application or a repeat call does nothing. Without
     * this call no skip view is ever attached.
     */
    public void registerLifecycle(Application app) {
        if (app == null || lifecycleRegistered) {
            return;
        }
        lifecycleCallbacks = new ActivityLifecycleAdapter() {
            @Override
            public void onActivityResumed(Activity activity) {
                if (shouldHookActivity(activity)) {
                    scheduleSkipAttach(activity);
                }
            }
            @Override
            public void onActivityPaused(Activity activity) {
            }
            @Override
            public void onActivityDestroyed(Activity activity) {
                // Only the activity holding the skip view removes it and closes the waiting
                // window.
                if (activity == skipActivity) {
                    removeSkipButton(activity);
                    clearAwaiting();
                }
            }
        };
        app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        lifecycleRegistered = true;
    }

    /**
     * Returns true for the first activity resumed inside the open window whose class matches a
     * prefix, and closes the window so later activities are ignored; a resume after the deadline
     * closes the window and returns false.
     */
    private boolean shouldHookActivity(Activity activity) {
        if (activity == null) {
            return false;
        }
        if (!awaitingAdActivity) {
            return false;
        }
        String cls = activity.getClass().getName();
        if (SystemClock.elapsedRealtime() > awaitDeadline) {
            clearAwaiting();
            return false;
        }
        for (String prefix : adActivityPrefixes) {
            if (cls.startsWith(prefix)) {
                awaitingAdActivity = false;
                // This repeats the prefix test the loop just passed, so a matched activity is
                // marked for one attach.
                attachSkipPending = isAdActivity(cls);
                return true;
            }
        }
        return false;
    }
    /**
     * Example: called at elapsedRealtime 50000 ms, activities resumed after 60000 ms are no longer
     * hooked. Negative waits are clamped to 0.
     */
    private void awaitAdActivity(long skipWaitMs) {
        awaitingAdActivity = true;
        awaitDeadline = SystemClock.elapsedRealtime() + 10000L;
        skipDelayMs = Math.max(0, skipWaitMs);
    }

    /**
     * With no delay the view is attached inside the resume callback; otherwise a delayed post
     * attaches it if the activity has not started finishing.
     */
    private void scheduleSkipAttach(Activity activity) {
        if (activity == null) {
            return;
        }
        if (!attachSkipPending) {
            return;
        }
        if (skipDelayMs <= 0) {
            attachSkipIfPending(activity);
            return;
        }
        attachRunnable = () -> attachSkipIfAlive(activity);
        mainHandler.postDelayed(attachRunnable, skipDelayMs);
    }

    private void attachSkipIfAlive(Activity activity) {
        if (!activity.isFinishing()) {
            attachSkipIfPending(activity);
        }
        attachRunnable = null;
    }

    private void attachSkipIfPending(Activity activity) {
        if (!attachSkipPending) {
            return;
        }
        // Cleared before attaching so a later resume of the same activity does not add a second
        // view.
        attachSkipPending = false;
        attachSkipButton(activity);
    }
    private void clearAwaiting() {
        awaitingAdActivity = false;
        attachSkipPending = false;
        skipDelayMs = 0;
        if (attachRunnable != null) {
            mainHandler.removeCallbacks(attachRunnable);
            attachRunnable = null;
        }
    }

    /**
     * Adds the label at the bottom end of the activity's content frame with 15 dp top and bottom
     * margins; activities outside the prefixes or without a content frame are left untouched.
     */
    private void attachSkipButton(Activity activity) {
        if (activity == null) {
            return;
        }
        String activityName = activity.getClass().getName();
        if (!isAdActivity(activityName)) {
            return;
        }
        FrameLayout decor = null;
        if (activity.getWindow() != null) {
            decor = activity.getWindow().getDecorView()
                    .findViewById(android.R.id.content);
        }
        if (decor == null) {
            return;
        }

        // Null removes any existing skip view whichever activity owns it, so only one exists at a
        // time.
        removeSkipButton(null);

        TextView skipView = new TextView(activity);
        skipView.setText("跳过");
        skipView.setTextColor(Color.parseColor("#EEEEEE"));
        skipView.setTextSize(12f);
        skipView.setTypeface(Typeface.DEFAULT);
        int padH = dpToPx(activity, 10);
        int padV = dpToPx(activity, 5);
        skipView.setPadding(padH, padV, padH, padV);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#66000000"));
        bg.setCornerRadius(dpToPx(activity, 18));
        bg.setStroke(dpToPx(activity, 1), Color.parseColor("#33FFFFFF"));
        skipView.setBackground(bg);
        skipView.setOnClickListener(v -> onSkipViewClick(activity, v));

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        lp.gravity = Gravity.BOTTOM | Gravity.END;
        int margin0 = dpToPx(activity, 0);
        lp.setMargins(margin0, dpToPx(activity, 15), margin0, dpToPx(activity, 15));

        decor.addView(skipView, lp);
        skipButton = skipView;
        skipActivity = activity;
    }
    /**
     * A non-null activity removes the view only when it owns it; null removes it unconditionally.
     */
    private void removeSkipButton(Activity activity) {
        if (skipButton == null) {
            return;
        }
        if (activity != null && activity != skipActivity) {
            return;
        }
        ViewGroup parent = (ViewGroup) skipButton.getParent();
        if (parent != null) {
            parent.removeView(skipButton);
        }
        skipButton = null;
        skipActivity = null;
    }
    private boolean isAdActivity(String activityName) {
        if (TextUtils.isEmpty(activityName)) {
            return false;
        }
        for (String prefix : adActivityPrefixes) {
            if (activityName.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
    private void onSkipViewClick(Activity activity, View view) {
        onSkipClicked(activity);
    }

    /**
     * The view is removed before finishing, and finishAd runs in finally so the callback is
     * settled even if finish throws.
     */
    private void onSkipClicked(Activity activity) {
        if (activity == null) {
            return;
        }
        removeSkipButton(activity);
        try {
            activity.finish();
        } catch (Exception e) {
        } finally {
            finishAd();
        }
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, truncated to 28 px.
     * Without a context the dp value is returned unchanged.
     */
    private int dpToPx(Context context, float dp) {
        if (context == null) {
            return (int) dp;
        }
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 判断两小时内是否展示过广告
     */
    public boolean wasShownRecently(Context context) {
        long lastShowTime = AdSettingsUtil.getLastShowTime(context);
        long currentTime = System.currentTimeMillis();
        // Two hours is 7,200,000 ms: with the last show at time t, t + 7,199,999 returns true and
        // t + 7,200,000 returns false.
        return lastShowTime +  2 * 60 * 60 * 1000 > currentTime;
    }
}
