package com.my.browserplus.utils;

import android.os.Environment;

import java.io.File;

/** The app's picture folder under the public Pictures directory. */
public class ImagePaths {
    public static final String IMAGE_DIR_NAME = "BrowserPlus";
    public static final String IMAGE_DIR_PATH = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES) + File.separator + IMAGE_DIR_NAME;
}
