// Stand-in for com.google.android.gms.ads.doubleclick.PublisherAdRequest (Google Ad Manager request; not available).
// A plain request object.
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {

    private PublisherAdRequest() {
    }

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
