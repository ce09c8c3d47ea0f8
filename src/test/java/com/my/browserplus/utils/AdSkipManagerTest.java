package com.my.browserplus.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.basead.ui.StandInAdActivity;
import com.my.browserplus.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdSkipManagerTest {
    /** config[11] "2": a rewarded video. */
    private static final String REWARD_CONFIG = "0,0,0,0,0,0,0,0,0,0,0,2";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The activity most calls show from; the ad's start Intent is recorded on the application
     * shadow, where startAd collects it.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> results = new ArrayList<>();
    /**
     * Records each report as "reward,completed", such as "true,false", so comparing whole lists
     * also catches a second or missing report.
     */
    private final AdSkipManager.AdResultCallback callback = (reward, completed) -> results.add(reward + "," + completed);

    /** The singleton outlives the test; the next test's Application registers a new one. */
    @After
    public void resetSingleton() throws Exception {
        // Sets the private static field instance to null by reflection, so the next getInstance
        // builds a manager for the next test's Application.
        java.lang.reflect.Field instance = AdSkipManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private SharedPreferences.Editor settings() {
        // Mode 0 equals MODE_PRIVATE, so this edits the same ad_settings file that AdSettingsUtil
        // reads.
        return app.getSharedPreferences("ad_settings", 0).edit();
    }

    private void show(int adType) {
        AdSkipManager.getInstance().showAd(host, adType, callback);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Does the host's part: starts the ad activity that the flow asked for. */
    private ActivityController<StandInAdActivity> startAd() {
        // Takes the oldest recorded start Intent and runs the ad activity through create, start
        // and resume; the first resume sends shown and schedules play.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(StandInAdActivity.class, intent).setup();
    }

    private static void play() {
        // Moves the main looper clock ahead by PLAY_MS so the scheduled play runnable fires, which
        // for a rewarded video sends play end and reward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StandInAdActivity.PLAY_MS));
    }

    private static List<View> skipViews(Activity activity) {
        List<View> found = new ArrayList<>();
        // Only direct children of the content frame are searched, and a skip view is recognised by
        // its text alone.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof TextView && "跳过".contentEquals(((TextView) child).getText())) {
                found.add(child);
            }
        }
        return found;
    }

    /**
     * With no ad_config stored, type 1 shows an interstitial on the topon_example_interstitial_id
     * placement, and the loading and showing that follow add no second report.
     */
    @Test
    public void interstitialReportsAtOnceAndIsShown() {
        // Called without show so the report can be checked before the looper runs.
        AdSkipManager.getInstance().showAd(host, 1, callback);
        assertEquals(List.of("true,false"), results);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(StandInAdActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(app.getString(R.string.topon_example_interstitial_id),
                started.getStringExtra(StandInAdActivity.EXTRA_PLACEMENT));
        assertEquals(List.of("true,false"), results);
    }

    /**
     * With config[11] at 2, type 2 shows a rewarded video whose result arrives only when the ad
     * activity is destroyed: true,true after a full PLAY_MS play, false,true when closed before it
     * ends, with a matching rewardYes or rewardNo event logged.
     */
    @Test
    public void rewardedVideoReportsWhenClosed() {
        settings().putString("ad_config", REWARD_CONFIG).commit();
        show(2);
        ActivityController<StandInAdActivity> ad = startAd();
        play();
        // The reward came with play, yet nothing is reported before the close.
        assertTrue(results.isEmpty());
        // closeView only calls finish; the report comes from the closed callback in onDestroy, so
        // the controller must destroy the activity.
        ad.get().closeView.performClick();
        ad.pause().stop().destroy();
        assertEquals(List.of("true,true"), results);
        assertEquals("video_click: rewardYes", ShadowLog.getLogsForTag("EventLogger").get(0).msg);

        results.clear();
        show(2);
        startAd().pause().stop().destroy();
        assertEquals(List.of("false,true"), results);
        assertEquals("video_click: rewardNo", ShadowLog.getLogsForTag("EventLogger").get(1).msg);
    }

    /**
     * A rewarded load that fails falls back to an interstitial, and each call reports only to the
     * callback it was given.
     */
    @Test
    public void failedRewardedLoadFallsBackToInterstitialOncePerCall() {
        settings().putString("ad_config", REWARD_CONFIG).commit();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The network is missing only while showAd calls load; it is back before the failure is
        // delivered, so the fallback load succeeds and the interstitial is started.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AdSkipManager.getInstance().showAd(host, 2, callback);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StandInAdActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The next call's failed load reports to its own callback.
        List<String> second = new ArrayList<>();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AdSkipManager.getInstance().showAd(host, 2, (reward, completed) -> second.add(reward + "," + completed));
        // With the network still off the fallback fails too; the looper is idled long enough for
        // delayed steps, and the single entry in results, from the first call's interstitial,
        // stays alone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(List.of("true,false"), results);
        assertEquals(List.of("true,false"), second);

        // A later call from another activity shows the ad from that activity.
        Caller other = Robolectric.buildActivity(Caller.class).setup().get();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        AdSkipManager.getInstance().showAd(other, 2, callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(other.started);
    }

    /** Keeps what it starts, to tell which activity showed an ad. */
    public static class Caller extends Activity {
        Intent started;

        /**
         * Activity's startActivity overloads all end in this method, so overriding it catches the
         * ad's start.
         */
        @Override
        public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
            started = intent;
        }
    }

    /**
     * Even type 1 shows a rewarded video here, since no report comes at once; a skip before play
     * ends finishes the activity and reports false,false once, while a skip after a full play
     * reports true,true.
     */
    @Test
    public void skipButtonFinishesTheAdActivityAndReportsOnce() {
        settings().putString("ad_config", REWARD_CONFIG).commit();
        show(1);
        Activity ordinary = Robolectric.buildActivity(Activity.class).setup().get();
        // The lifecycle hook gives an ordinary activity no skip button.
        assertTrue(skipViews(ordinary).isEmpty());
        ActivityController<StandInAdActivity> ad = startAd();
        List<View> skip = skipViews(ad.get());
        assertEquals(1, skip.size());
        assertEquals(Gravity.BOTTOM | Gravity.END, ((FrameLayout.LayoutParams) skip.get(0).getLayoutParams()).gravity);
        skip.get(0).performClick();
        assertTrue(ad.get().isFinishing());
        assertEquals(List.of("false,false"), results);
        ad.pause().stop().destroy();
        // Destroying the already skipped activity adds no second report.
        assertEquals(List.of("false,false"), results);
        assertTrue(skipViews(ad.get()).isEmpty());

        results.clear();
        show(1);
        ad = startAd();
        play();
        skipViews(ad.get()).get(0).performClick();
        ad.pause().stop().destroy();
        assertEquals(List.of("true,true"), results);
    }

    /**
     * A skip-free click with click_report false sends and counts nothing; after enabling it, one
     * click sends a GET whose query holds action=click, adplatform=topon and the adtype, and adds
     * one to action_5.
     */
    @Test
    public void clickIsReportedOnlyWhenEnabled() throws Exception {
        BlockingQueue<URI> requests = new LinkedBlockingQueue<>();
        // Port 0 takes any free port, which is then written into report_url.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/report", exchange -> {
            requests.add(exchange.getRequestURI());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            settings().putString("report_url", "http://localhost:" + server.getAddress().getPort() + "/report")
                    .putBoolean("click_report", false).commit();
            show(1);
            StandInAdActivity ad = startAd().get();
            ad.adView.performClick();
            settings().putBoolean("click_report", true).commit();
            ad.adView.performClick();
            // ClickReporter sends from its own thread, so the request is awaited for up to 10 s; a
            // missing one makes poll return null and getQuery throw.
            String query = requests.poll(10, TimeUnit.SECONDS).getQuery();
            assertTrue(query, query.contains("action=click") && query.contains("adplatform=topon&adtype=开屏1"));
            assertEquals(1, app.getSharedPreferences("ad_settings", 0).getLong("action_5", 0));
            // Half a second of silence checks that the disabled click sent nothing late.
            assertNull(requests.poll(500, TimeUnit.MILLISECONDS));
        } finally {
            // stop(0) closes the server at once, even after a failed assertion.
            server.stop(0);
        }
    }

    /**
     * last_show_time one hour back counts as recent and three hours back does not, bracketing the
     * two-hour window.
     */
    @Test
    public void shownRecentlyMeansWithinTwoHours() {
        long hour = 60 * 60 * 1000L;
        settings().putLong("last_show_time", System.currentTimeMillis() - hour).commit();
        assertTrue(AdSkipManager.getInstance().wasShownRecently(app));
        settings().putLong("last_show_time", System.currentTimeMillis() - 3 * hour).commit();
        assertFalse(AdSkipManager.getInstance().wasShownRecently(app));
    }

    /**
     * ad_free gives true,false and starts nothing; with show_count unset (0) and ad_config
     * 0,0,0,0,5 nothing starts either, while show_count 4 with a longer config starts the
     * placement in config[12].
     */
    @Test
    public void settingsDecideWhetherAndWhichAdIsShown() {
        settings().putBoolean("ad_free", true).commit();
        show(1);
        assertEquals(List.of("true,false"), results);
        assertNull(shadowOf(app).getNextStartedActivity());

        results.clear();
        settings().putBoolean("ad_free", false).putString("ad_config", "0,0,0,0,5").commit();
        show(1);
        assertEquals(List.of("true,false"), results);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Shown more than three times, not in the last two hours: not a standard ad, so config[12].
        settings().putLong("show_count", 4).putString("ad_config", "0,0,0,0,5,0,0,0,,0,0,0,fullscreen_a").commit();
        // The config has thirteen fields with config[8] empty, which AdSettingsUtil keeps because
        // it splits with limit -1.
        show(1);
        assertEquals("fullscreen_a",
                shadowOf(app).getNextStartedActivity().getStringExtra(StandInAdActivity.EXTRA_PLACEMENT));
    }
}
