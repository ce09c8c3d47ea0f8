package com.my.browserplus;

import android.app.Application;

import com.my.browserplus.utils.AdSkipManager;

/** The app's Application, named by the manifest: turns on the ad skip button for every activity. */
public class BrowserApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AdSkipManager.getInstance().registerLifecycle(this);
    }
}
