/* Stand-in for the TopOn ad SDK (com.anythink), which cannot be had here: only what the app calls. */
package com.anythink.core.api;

public class AdError {
    private final String reason;

    public AdError(String reason) {
        this.reason = reason;
    }

    public String getFullErrorInfo() {
        return reason;
    }
}
