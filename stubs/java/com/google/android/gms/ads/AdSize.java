// Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads SDK; not available).
// Only the banner sizes the app names; no ad is ever drawn here, so a size carries no dimensions.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();
    public static final AdSize LARGE_BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();

    private AdSize() {
    }
}
