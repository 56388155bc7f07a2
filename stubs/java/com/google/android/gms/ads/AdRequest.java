// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads SDK; not available).
// A plain request object; ERROR_CODE_NO_FILL is what every stand-in load reports.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
