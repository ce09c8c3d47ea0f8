/*
 * The external storage read and write permissions, grouped for checking or granting together.
 */
package com.ledu.publiccode.util;

import android.Manifest;

public class StoragePermissions {
    public static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}
