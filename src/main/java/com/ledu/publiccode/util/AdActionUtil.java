package com.ledu.publiccode.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AdActionUtil {

    /** Counts the action: adds one to action_<action> in ad_settings. */
    public static void recordAction(Context context, int action) {
        SharedPreferences prefs = AdSettingsUtil.prefs(context);
        String key = "action_" + action;
        prefs.edit().putLong(key, prefs.getLong(key, 0) + 1).apply();
    }
}
