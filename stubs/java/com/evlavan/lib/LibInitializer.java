// Stand-in for com.evlavan.lib.LibInitializer, the app maker's library / ads SDK initialiser (not available).
// Plain stand-in: there is no ads SDK to start, so init does nothing.
package com.evlavan.lib;

import android.content.Context;

public class LibInitializer {

    public static void init(Context context) {
        // nothing to initialise: no ads ever fill
    }
}
