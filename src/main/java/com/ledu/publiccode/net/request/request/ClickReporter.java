package com.ledu.publiccode.net.request.request;

import android.content.Context;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

public class ClickReporter {

    /**
     * Sends a GET to the URL on a background thread, its non-ASCII characters percent-encoded as
     * UTF-8. The answer is read and dropped; failures are printed, never thrown.
     */
    public static void report(Context context, String url) {
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(new URI(url).toASCIIString())
                        .openConnection();
                try (InputStream in = connection.getInputStream()) {
                    in.readAllBytes();
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }
}
