// Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services base; not available).
// The result type of a Google Play services connection; the stand-in client never fails.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
