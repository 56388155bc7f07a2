/*
 * Checks that DateFormatter renders an epoch-millisecond instant at the place's own UTC offset or
 * named zone, not the device's zone. The pattern comes from the DATE_FORMAT preference, or from
 * the system setting when that preference holds the SYSTEM_DATE_FORMAT marker. It also checks the
 * weekday prefix rule and that an unusable pattern yields an empty string instead of an exception.
 */
package com.evlavan.live.weather.forecast.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;

import com.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

/** Dates are shown at the place's offset or zone, in the user's, else the system's date format. */
@RunWith(RobolectricTestRunner.class)
public class DateFormatterTest {

    /**
     * 23:30 UTC is half an hour before midnight, so any offset of an hour or more moves the shown
     * date to the next day, while offset 0 keeps it.
     */
    private static final long JUNE_4_2024_2330_UTC = 1717543800000L;
    /**
     * The formatter takes the offset in milliseconds: 7 × 3600 × 1000 = 25,200,000.
     */
    private static final int PLUS_7_HOURS = 7 * 3600 * 1000;
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void userPatternWinsAndIsAppliedAtThePlacesOffset() {
        SharedPreference.setString(context, "DATE_FORMAT", "dd/MM/yyyy");

        // 23:30 + 7 h = 06:30 on the following day, so the date rolls over; with offset 0 on the
        // next line it does not.
        assertEquals("05/06/2024", DateFormatter.formatDateForUser(context, JUNE_4_2024_2330_UTC, PLUS_7_HOURS));
        assertEquals("04/06/2024", DateFormatter.formatDateForUser(context, JUNE_4_2024_2330_UTC, 0));
        // Bangkok is UTC+7 with no daylight saving, so the named-zone path must match the fixed +7
        // h result.
        assertEquals("05/06/2024", DateFormatter.formatDateInTimeZone(context, JUNE_4_2024_2330_UTC, "Asia/Bangkok"));
    }

    @Test
    public void systemDateFormatIsAlsoAppliedAtThePlacesOffset() {
        TimeZone device = TimeZone.getDefault();
        try {
            // With the JVM zone pinned to UTC, a correct result can only come from the place's
            // zone; the finally block restores the device zone so later tests are unaffected.
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            Settings.System.putString(context.getContentResolver(), Settings.System.DATE_FORMAT, "yyyy-MM-dd");
            SharedPreference.setString(context, "DATE_FORMAT", "SYSTEM_DATE_FORMAT");

            assertEquals("2024-06-05", DateFormatter.formatDateForUser(context, JUNE_4_2024_2330_UTC, PLUS_7_HOURS));
            // New York is UTC−4 in summer, giving 19:30 the same day, so the earlier date stays.
            assertEquals("2024-06-04", DateFormatter.formatDateInTimeZone(context, JUNE_4_2024_2330_UTC, "America/New_York"));
            assertEquals("2024-06-05", DateFormatter.formatDateInTimeZone(context, JUNE_4_2024_2330_UTC, "Asia/Bangkok"));
        } finally {
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void weekdayIsPrefixedUnlessTheDateStartsWithIt() {
        SharedPreference.setString(context, "DATE_FORMAT", "dd/MM/yyyy");
        // Both sides read the current clock, so the expected text follows whatever day the test
        // runs on.
        String weekday = DateFormatter.formatNowAtOffset(0, "EEE");
        assertEquals(weekday + ", " + DateFormatter.formatNowAtOffset(0, "dd/MM/yyyy"),
                DateFormatter.formatDateWithDayOfWeek(context, 0));

        // A pattern that already begins with the weekday field must not get a second weekday in
        // front.
        SharedPreference.setString(context, "DATE_FORMAT", "EEE dd/MM");
        assertEquals(DateFormatter.formatNowAtOffset(0, "EEE dd/MM"), DateFormatter.formatDateWithDayOfWeek(context, 0));
    }

    @Test
    public void badPatternGivesEmptyText() {
        // An invalid pattern must come back as an empty string rather than throwing.
        assertEquals("", DateFormatter.formatDateAtOffset(JUNE_4_2024_2330_UTC, 0, "qqqq"));
    }
}
