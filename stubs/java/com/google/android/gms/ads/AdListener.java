// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK, play-services-ads; not available).
// Ad event callbacks; the stand-in ads only ever call onAdFailedToLoad (no fill), on the main thread.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
