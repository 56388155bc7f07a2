/*
 * Checks what the application start, which Robolectric runs before each test, leaves in place for
 * widgets. That is one periodic job for each of the two widget job tags, plus runtime broadcast
 * receivers for the clock tick and for power-save changes. The power-save test places a widget and
 * sends the system broadcast to see the receiver redraw it.
 */
package com.evlavan.live.weather.forecast.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;

import com.evernote.android.job.JobManager;
import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.receiver.ClockReceiver;
import com.evlavan.live.weather.forecast.receiver.PowerSaveModeReceiver;
import com.evlavan.live.weather.forecast.widgets.transparent.WidgetTransparentProvider_5x2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What BaseApplication sets up for the widgets: the periodic jobs and the runtime receivers. */
@RunWith(RobolectricTestRunner.class)
public class WidgetStartupTest extends WidgetTestBase {

    @Test
    public void appStartSchedulesTheWidgetJobs() {
        // Exactly one request per tag means start-up does not schedule duplicate jobs.
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag(WidgetJob.TAG_UPDATE).size());
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag(WidgetJob.TAG_REFRESH).size());
        // 15 times 60000 ms is 900000 ms, a fifteen-minute update interval.
        assertEquals(15 * 60000L, JobManager.instance().getAllJobRequestsForTag(WidgetJob.TAG_UPDATE).iterator().next().getIntervalMs());
    }

    @Test
    public void powerSaveModeChangeRedrawsTheWidgets() {
        saveWeather(savePlace("Paris, France", 48.85, 2.35), weatherJson(60, 65, 55, "0"));
        int id = placeWidget(WidgetTransparentProvider_5x2.class, R.layout.view_widget_transparent_5x2);
        assertEquals(View.GONE, view(id, R.id.iv_widget_warning).getVisibility());

        // The shadow only changes what PowerManager reports; the broadcast is what reaches the
        // registered receiver.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
        app.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        idle();
        // A second idle runs tasks posted while the first pass was running the receiver, before
        // the warning icon is checked.
        idle();

        assertEquals(View.VISIBLE, view(id, R.id.iv_widget_warning).getVisibility());
    }

    @Test
    public void unregisteringRemovesTheReceiversRegisteredAtStart() {
        Intent tick = new Intent(Intent.ACTION_TIME_TICK), powerSave = new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        // The clock receiver is confirmed present first, so its absence afterwards shows that the
        // unregister call removed it.
        assertTrue(shadowOf(app).getReceiversForIntent(tick).stream().anyMatch(r -> r instanceof ClockReceiver));

        WidgetHelper.unregisterClockReceiver(app);
        WidgetHelper.unregisterPowerSaveReceiver(app);

        assertFalse(shadowOf(app).getReceiversForIntent(tick).stream().anyMatch(r -> r instanceof ClockReceiver));
        assertFalse(shadowOf(app).getReceiversForIntent(powerSave).stream().anyMatch(r -> r instanceof PowerSaveModeReceiver));
    }
}
