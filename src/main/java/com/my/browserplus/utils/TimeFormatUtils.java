package com.my.browserplus.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatUtils {

    /** Formats MediaStore's date_modified, in seconds, as a date and time such as 2026-12-16 16:50. */
    public static String format(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(seconds * 1000));
    }
}
