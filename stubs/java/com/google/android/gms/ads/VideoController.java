// Stand-in for com.google.android.gms.ads.VideoController (Google Mobile Ads SDK; not available).
// Holds the lifecycle callbacks; no video ever plays, so none is called.
package com.google.android.gms.ads;

public final class VideoController {

    private VideoLifecycleCallbacks callbacks;

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public abstract static class VideoLifecycleCallbacks {

        public void onVideoEnd() {
        }
    }
}
