/*
 * Turns epoch-millisecond times into date strings, either at a fixed UTC offset in milliseconds or
 * in a named time zone. Explicit formats use Joda patterns. formatDateForUser and
 * formatDateInTimeZone prefer a pattern saved under DATE_FORMAT and fall back to the system date
 * setting. formatDateWithDayOfWeek combines formatDateAtOffset and formatDateForUser. The first
 * four methods log any exception and return the empty string.
 */
package com.evlavan.live.weather.forecast.helper;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateFormatter {

    /**
     * The offset is in milliseconds: dateUtc 0 with offset 3600000 and pattern "HH:mm" gives
     * "01:00". A bad pattern or an offset outside Joda's allowed range is logged and yields the
     * empty string.
     */
    public static String formatDateAtOffset(long dateUtc, int timezoneOffset, String customDateFormat) {
        try {
            DateTimeFormatter dtf = DateTimeFormat.forPattern(customDateFormat);
            DateTimeZone timeZone = DateTimeZone.forOffsetMillis(timezoneOffset);
            return dtf.print(new DateTime(dateUtc, timeZone));
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    /**
     * A saved DATE_FORMAT pattern wins unless it is empty or "SYSTEM_DATE_FORMAT". Otherwise the
     * system date setting is used, and if that is empty, the locale's medium date format; each
     * formats the date at the given offset.
     */
    public static String formatDateForUser(Context context, long dateUtc, int timezoneOffset) {
        try {
            DateTimeZone timeZone = DateTimeZone.forOffsetMillis(timezoneOffset);
            DateTime date = new DateTime(dateUtc, timeZone);
            String dateFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
            if (!dateFormat.isEmpty() && !dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
                return DateTimeFormat.forPattern(dateFormat).print(date);
            }

            // Reads the device's date format setting; a null or empty value falls back to the
            // locale's medium format.
            String formatter = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
            java.text.DateFormat dateFormatter = TextUtils.isEmpty(formatter) ?
                    DateFormat.getMediumDateFormat(context.getApplicationContext()) :
                    new SimpleDateFormat(formatter);
            // Without this, the java.text formatter would use the device's default zone instead of
            // the requested offset.
            dateFormatter.setTimeZone(date.getZone().toTimeZone());
            return dateFormatter.format(date.getMillis()).trim();
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    /**
     * Same as formatDateAtOffset, applied to the current time.
     */
    public static String formatNowAtOffset(int timezoneOffset, String customDateFormat) {
        try {
            DateTimeFormatter dtf = DateTimeFormat.forPattern(customDateFormat);
            DateTimeZone timeZone = DateTimeZone.forOffsetMillis(timezoneOffset);
            return dtf.print(new DateTime(System.currentTimeMillis(), timeZone));
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    /**
     * Chooses the format the same way as formatDateForUser, but the zone is given by id, and
     * java.util.TimeZone turns an unknown id into GMT instead of failing.
     */
    public static String formatDateInTimeZone(Context context, long dateUtc, String timeZone) {
        try {
            DateTimeZone tz = DateTimeZone.forTimeZone(TimeZone.getTimeZone(timeZone));
            DateTime date = new DateTime(dateUtc, tz);
            String dateFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
            if (!dateFormat.isEmpty() && !dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
                return DateTimeFormat.forPattern(dateFormat).print(date);
            }

            String formatter = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
            java.text.DateFormat dateFormatter = TextUtils.isEmpty(formatter) ?
                    DateFormat.getMediumDateFormat(context.getApplicationContext()) :
                    new SimpleDateFormat(formatter);
            dateFormatter.setTimeZone(date.getZone().toTimeZone());
            return dateFormatter.format(date.getMillis()).trim();
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    /**
     * Prepends the short day name unless the user-format line already starts with it: with "Mon"
     * and a line not beginning "Mon", the result is "Mon, " followed by the line. If the day name
     * comes back empty, every line starts with it, so no prefix is added. The two calls read the
     * clock separately.
     */
    public static String formatDateWithDayOfWeek(Context context, int timezoneOffset) {
        StringBuilder dateStringBuilder = new StringBuilder();
        String currDayOfWeek = formatDateAtOffset(System.currentTimeMillis(), timezoneOffset, "EEE");
        String dateLine = formatDateForUser(context, System.currentTimeMillis(), timezoneOffset);
        if (!dateLine.startsWith(currDayOfWeek)) {
            dateStringBuilder.append(currDayOfWeek);
            dateStringBuilder.append(", ");
        }

        dateStringBuilder.append(dateLine);
        return dateStringBuilder.toString().trim();
    }
}
