// Stand-in for com.evlavan.lib.LibConfig, the app maker's exit-promo / "more apps" library (not available).
// Plain stand-in: the promo never has anything to show, so showExitPromo shows nothing and returns
// false; MainActivity then goes on with its own exit flow (saved "never show again" choice, exit
// interstitial or exit dialog). The close-request flag is kept for the callers that poll it.
package com.evlavan.lib;

import android.app.Activity;

public class LibConfig {

    /** UI language of the library's screens (set by the host; unused here). */
    public static String language = "en";

    private static volatile boolean closeRequested = false;

    public static boolean isCloseRequested() {
        return closeRequested;
    }

    public static void setCloseRequested(boolean requested) {
        closeRequested = requested;
    }

    /**
     * Would show the exit promo. Nothing ever fills, so nothing is shown and false is returned
     * ("not shown": the host must not wait for a close request).
     */
    public static boolean showExitPromo(Activity activity, int mode, Object promoConfig, String appName) {
        return false;
    }
}
