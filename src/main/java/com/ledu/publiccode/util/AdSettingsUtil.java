package com.ledu.publiccode.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad settings, kept in the SharedPreferences file ad_settings: ad_config (comma-separated),
 * ad_free, show_count, last_show_time (ms) and click_report.
 */
public class AdSettingsUtil {
    private static String[] config;

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ad_settings", Context.MODE_PRIVATE);
    }

    /** Loads the stored ad config into the array that alldata returns; null when none is stored. */
    public static void initConfig(Context context) {
        String value = prefs(context).getString("ad_config", null);
        config = value == null ? null : value.split(",", -1);
    }

    public static String[] alldata(Context context) {
        return config;
    }

    public static boolean isAdFree(Context context) {
        return prefs(context).getBoolean("ad_free", false);
    }

    public static long getShowCount(Context context) {
        return prefs(context).getLong("show_count", 0);
    }

    public static long getLastShowTime(Context context) {
        return prefs(context).getLong("last_show_time", 0);
    }

    public static boolean isClickReportEnabled(Context context) {
        return prefs(context).getBoolean("click_report", true);
    }
}
