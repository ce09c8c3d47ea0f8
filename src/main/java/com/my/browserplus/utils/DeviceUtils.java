/*
 * Small device queries: whether every permission in an array is granted, and the running SDK
 * level.
 */
package com.my.browserplus.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class DeviceUtils {

    /** True when every one of the permissions is granted. */
    public static boolean hasPermissions(Context context, String[] permissions) {
        // The loop returns false at the first permission not granted; an empty array never enters
        // it and gives true.
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }
}
