/*
 * Checks that a click listener built on DebouncedClickListener forwards only clicks spaced more
 * than 600 ms apart. The view is driven with performClick while the main-looper clock is advanced
 * between clicks, and the anonymous subclass counts each forwarded click in a field.
 */
package com.evlavan.live.weather.forecast.weather.listener;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class DebouncedClickListenerTest {

    private int clicks;

    @Test
    public void secondClickWithin600msIsDroppedAndALaterOnePasses() {
        View view = new View(RuntimeEnvironment.getApplication());
        DebouncedClickListener listener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                clicks++;
            }
        };
        view.setOnClickListener(listener);
        // The clock moves a full second before the first click, so even the first click comes more
        // than 600 ms into the clock.
        shadowOf(getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        view.performClick();
        assertEquals(1, clicks);
        shadowOf(getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        view.performClick();
        assertEquals(1, clicks);
        // 700 ms is over 600 both from the dropped click and, at 1200 ms, from the accepted one,
        // so this pass holds whether or not a dropped click restarts the window.
        shadowOf(getMainLooper()).idleFor(700, TimeUnit.MILLISECONDS);
        view.performClick();
        assertEquals(2, clicks);
    }
}
