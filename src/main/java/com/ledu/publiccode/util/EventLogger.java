package com.ledu.publiccode.util;

import android.content.Context;
import android.util.Log;

/** Writes events to the Android log; there is no analytics service here. */
public class EventLogger {

    public static void onEvent(Context context, String event, String label) {
        Log.i("EventLogger", event + ": " + label);
    }
}
