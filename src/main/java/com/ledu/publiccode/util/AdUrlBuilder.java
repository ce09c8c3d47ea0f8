package com.ledu.publiccode.util;

import android.content.Context;

import com.my.browserplus.R;

public class AdUrlBuilder {

    /**
     * The report URL with its query begun, so that the caller's parameters follow. The base is
     * report_url in ad_settings, else the string resource ad_report_url.
     */
    public static String buildUrl(Context context, String action) {
        String base = AdSettingsUtil.prefs(context).getString("report_url",
                context.getString(R.string.ad_report_url));
        return base + "?action=" + action + "&pkg=" + context.getPackageName();
    }
}
