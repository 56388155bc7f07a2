package com.evlavan.live.weather.forecast.helper;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.icu.util.ULocale;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.database.PreferenceHelper;
import com.evlavan.live.weather.forecast.models.WindSpeed;
import com.evlavan.live.weather.forecast.models.Pressure;
import com.evlavan.live.weather.forecast.models.weather.WeatherEntity;
import com.evlavan.live.weather.forecast.news.NewsHelper;
import com.evlavan.live.weather.forecast.service.ServiceLockScreen;
import com.evlavan.live.weather.forecast.widgets.transparent.WidgetTransparentProvider_4x1;
import com.evlavan.live.weather.forecast.widgets.transparent.WidgetTransparentProvider_4x2;
import com.evlavan.live.weather.forecast.widgets.transparent.WidgetTransparentProvider_4x3;
import com.evlavan.live.weather.forecast.widgets.transparent.WidgetTransparentProvider_4x4;
import com.evlavan.live.weather.forecast.widgets.transparent.WidgetTransparentProvider_5x1;
import com.evlavan.live.weather.forecast.widgets.transparent.WidgetTransparentProvider_5x2;
import com.evlavan.live.weather.forecast.widgets.transparent.WidgetTransparentProvider_5x3;
import com.evlavan.live.weather.forecast.widgets.transparent.WidgetTransparentProvider_5x4;
import com.google.gson.Gson;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by the screens, services and widgets. Forecast values arrive in Dark Sky US
 * units (°F, mph, inches per hour, hPa) and are converted here to the units the user chose.
 */
public final class WeatherUtils {

    /** Request code of the overlay permission screen; MainActivity.onActivityResult handles it. */
    public static final int REQUEST_CODE_OVERLAY_PERMISSION = 1102;

    private static final String KEY_LAST_REFRESH_TIME = "KEY_LAST_REFRESH_TIME";
    /** TIME_TICK comes once a minute; a refresh less than 30 s after the last one is skipped. */
    private static final long REFRESH_INTERVAL = 30 * 1000L;

    private static final Class<?>[] WIDGET_PROVIDERS = {
            WidgetTransparentProvider_4x1.class, WidgetTransparentProvider_4x2.class,
            WidgetTransparentProvider_4x3.class, WidgetTransparentProvider_4x4.class,
            WidgetTransparentProvider_5x1.class, WidgetTransparentProvider_5x2.class,
            WidgetTransparentProvider_5x3.class, WidgetTransparentProvider_5x4.class};

    /** Default background drawable; 0 until loadDefaultBackgroundResId runs. */
    public static int defaultBackgroundResId;

    private static MaterialDialog loadingDialog;

    private WeatherUtils() {
    }

    // ---- unit conversions (from Dark Sky US units) ----

    public static double fahrenheitToCelsius(double fahrenheit) {
        return (fahrenheit - 32) * 5 / 9;
    }

    public static double toKmh(double mph) {
        return mph * 1.609344;
    }

    public static double toMetersPerSecond(double mph) {
        return mph * 0.44704;
    }

    public static double toKnots(double mph) {
        return mph * 0.868976;
    }

    public static double toFeetPerSecond(double mph) {
        return mph * 5280 / 3600;
    }

    public static double toMillimeters(double inches) {
        return inches * 25.4;
    }

    public static double toMmHg(double hPa) {
        return hPa * 0.750062;
    }

    public static double toInHg(double hPa) {
        return hPa * 0.02953;
    }

    // ---- the user's units and formats ----

    public static boolean isFahrenheit(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE_F", context));
    }

    public static boolean is12HourFormat(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }

    /** Wind speed in the unit saved under WIND_SPEED_UNIT (km/h by default), e.g. "16 km/h". */
    public static String formatWindSpeed(Context context, double mph) {
        WindSpeed unit = WindSpeed.Kmh;
        try {
            unit = WindSpeed.valueOf(SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()));
        } catch (IllegalArgumentException ignored) {
        }
        double value = unit == WindSpeed.Kmh ? toKmh(mph) : unit == WindSpeed.Ms ? toMetersPerSecond(mph)
                : unit == WindSpeed.Knot ? toKnots(mph) : unit == WindSpeed.Fts ? toFeetPerSecond(mph) : mph;
        return Math.round(value) + " " + getUnitName(context, unit);
    }

    /** Pressure in the unit saved under PRESSURE_UNIT (mbar by default), e.g. "1013 mbar", "29.92 inHg". */
    public static String formatPressure(Context context, double hPa) {
        Pressure unit = Pressure.mbar;
        try {
            unit = Pressure.valueOf(SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()));
        } catch (IllegalArgumentException ignored) {
        }
        String value = unit == Pressure.inHg ? new DecimalFormat("#0.00").format(toInHg(hPa))
                : String.valueOf(Math.round(unit == Pressure.mmHg ? toMmHg(hPa) : hPa));
        return value + " " + getUnitName(context, unit);
    }

    /** Display name of a WindSpeed, Pressure or Precipitation unit. */
    public static String getUnitName(Context context, Enum<?> unit) {
        switch (unit.name()) {
            case "Mph": return context.getString(R.string.distance_mi);
            case "Kmh": return context.getString(R.string.distance_km);
            case "Ms": return context.getString(R.string.distance_ms);
            case "Knot": return context.getString(R.string.distance_knot);
            case "Fts": return context.getString(R.string.distance_fts);
            case "mmHg": return context.getString(R.string.unit_mmHg);
            case "inHg": return context.getString(R.string.unit_inHg);
            case "hPa": return context.getString(R.string.unit_hPa);
            case "mbar": return context.getString(R.string.unit_mbar);
            case "mm": return context.getString(R.string.unit_mm);
            case "in": return context.getString(R.string.unit_in);
            default: return unit.name();
        }
    }

    // ---- texts of the forecast ----

    /** The summary as a string resource when it is a known Dark Sky phrase, else unchanged. */
    public static String translateSummary(String summary, Context context) {
        if (summary == null) return "";
        String key = summary.trim().toLowerCase(Locale.US);
        if (key.endsWith(".")) key = key.substring(0, key.length() - 1);
        int res;
        switch (key) {
            case "clear": res = R.string.summary_clear; break;
            case "partly cloudy": res = R.string.summary_partly_cloudy; break;
            case "mostly cloudy": res = R.string.summary_mostly_cloudy; break;
            case "cloudy": res = R.string.summary_cloudy; break;
            case "overcast": res = R.string.summary_overcast; break;
            case "foggy": case "fog": res = R.string.summary_foggy; break;
            case "windy": res = R.string.summary_windy; break;
            case "breezy": res = R.string.summary_breezy; break;
            case "humid": res = R.string.summary_humid; break;
            case "dry": res = R.string.summary_dry; break;
            case "drizzle": res = R.string.summary_drizzle; break;
            case "possible drizzle": res = R.string.summary_possible_drizzle; break;
            case "light rain": res = R.string.summary_light_rain; break;
            case "possible light rain": res = R.string.summary_possible_light_rain; break;
            case "rain": res = R.string.summary_rain; break;
            case "heavy rain": res = R.string.summary_heavy_rain; break;
            case "flurries": res = R.string.summary_flurries; break;
            case "light snow": res = R.string.summary_light_snow; break;
            case "snow": res = R.string.summary_snow; break;
            case "heavy snow": res = R.string.summary_heavy_snow; break;
            case "light sleet": res = R.string.summary_light_sleet; break;
            case "sleet": res = R.string.summary_sleet; break;
            case "thunderstorm": case "thunderstorms": res = R.string.summary_thunderstorm; break;
            default: return summary;
        }
        return context.getString(res);
    }

    /** Rain, snow or sleet; rain when the forecast names no type. */
    public static String getPrecipTypeName(Context context, String precipType) {
        if ("snow".equalsIgnoreCase(precipType)) return context.getString(R.string.precip_snow);
        if ("sleet".equalsIgnoreCase(precipType)) return context.getString(R.string.precip_sleet);
        return context.getString(R.string.precip_rain);
    }

    public static String getUvIndexLevel(Context context, double uvIndex) {
        int res = uvIndex < 3 ? R.string.uv_low : uvIndex < 6 ? R.string.uv_moderate
                : uvIndex < 8 ? R.string.uv_high : uvIndex < 11 ? R.string.uv_very_high : R.string.uv_extreme;
        return context.getString(res);
    }

    /** Compass point (16) the wind blows from, for a bearing in degrees (0 = north). */
    public static String getWindDirection(double bearing, Context context) {
        int[] names = {R.string.wind_dir_n, R.string.wind_dir_nne, R.string.wind_dir_ne, R.string.wind_dir_ene,
                R.string.wind_dir_e, R.string.wind_dir_ese, R.string.wind_dir_se, R.string.wind_dir_sse,
                R.string.wind_dir_s, R.string.wind_dir_ssw, R.string.wind_dir_sw, R.string.wind_dir_wsw,
                R.string.wind_dir_w, R.string.wind_dir_wnw, R.string.wind_dir_nw, R.string.wind_dir_nnw};
        double degrees = ((bearing % 360) + 360) % 360;
        return context.getString(names[(int) Math.round(degrees / 22.5) % 16]);
    }

    /** One of 8 phases for a lunation fraction: 0 new, 0.25 first quarter, 0.5 full, 0.75 last quarter. */
    private static int moonPhaseIndex(double phase) {
        double fraction = ((phase % 1) + 1) % 1;
        return (int) Math.round(fraction * 8) % 8;
    }

    public static String getMoonPhaseName(double phase, Context context) {
        int[] names = {R.string.moon_new, R.string.moon_waxing_crescent, R.string.moon_first_quarter,
                R.string.moon_waxing_gibbous, R.string.moon_full, R.string.moon_waning_gibbous,
                R.string.moon_last_quarter, R.string.moon_waning_crescent};
        return context.getString(names[moonPhaseIndex(phase)]);
    }

    public static int getMoonPhaseIcon(double phase) {
        int[] icons = {R.drawable.ic_moon_new, R.drawable.ic_moon_waxing_crescent, R.drawable.ic_moon_first_quarter,
                R.drawable.ic_moon_waxing_gibbous, R.drawable.ic_moon_full, R.drawable.ic_moon_waning_gibbous,
                R.drawable.ic_moon_last_quarter, R.drawable.ic_moon_waning_crescent};
        return icons[moonPhaseIndex(phase)];
    }

    /** Large condition icon for a Dark Sky icon name ("clear-day", "rain", ...). */
    public static int getIconResource(String icon) {
        return getWeatherIcon(null, icon, true);
    }

    /**
     * Condition icon for a Dark Sky icon name, from the large (_max) or small (_min) set. An
     * unknown icon is guessed from the summary, else cloudy.
     */
    public static int getWeatherIcon(String summary, String icon, boolean max) {
        switch (icon == null ? "" : icon) {
            case "clear-day": return max ? R.drawable.ic_clear_day_max : R.drawable.ic_clear_day_min;
            case "clear-night": return max ? R.drawable.ic_clear_night_max : R.drawable.ic_clear_night_min;
            case "partly-cloudy-day": return max ? R.drawable.ic_partly_cloudy_day_max : R.drawable.ic_partly_cloudy_day_min;
            case "partly-cloudy-night": return max ? R.drawable.ic_partly_cloudy_night_max : R.drawable.ic_partly_cloudy_night_min;
            case "cloudy": return max ? R.drawable.ic_cloudy_max : R.drawable.ic_cloudy_min;
            case "rain": case "thunderstorm": return max ? R.drawable.ic_rain_max : R.drawable.ic_rain_min;
            case "snow": return max ? R.drawable.ic_snow_max : R.drawable.ic_snow_min;
            case "sleet": case "hail": return max ? R.drawable.ic_sleet_max : R.drawable.ic_sleet_min;
            case "wind": case "tornado": return max ? R.drawable.ic_wind_max : R.drawable.ic_wind_min;
            case "fog": return max ? R.drawable.ic_fog_max : R.drawable.ic_fog_min;
            default:
                if (summary == null) return max ? R.drawable.ic_cloudy_max : R.drawable.ic_cloudy_min;
                return getWeatherIcon(null, iconForSummary(summary), max);
        }
    }

    private static String iconForSummary(String summary) {
        String s = summary.toLowerCase(Locale.US);
        if (s.contains("snow") || s.contains("flurries")) return "snow";
        if (s.contains("sleet")) return "sleet";
        if (s.contains("rain") || s.contains("drizzle") || s.contains("thunder")) return "rain";
        if (s.contains("fog")) return "fog";
        if (s.contains("wind") || s.contains("breez")) return "wind";
        if (s.contains("clear")) return "clear-day";
        if (s.contains("partly")) return "partly-cloudy-day";
        return "cloudy";
    }

    /** The forecast JSON as a WeatherEntity; null when it is not a forecast (bad JSON, error answer). */
    public static WeatherEntity parseWeatherEntity(String json) {
        try {
            WeatherEntity entity = new Gson().fromJson(json, WeatherEntity.class);
            return entity != null && entity.getCurrently() != null ? entity : null;
        } catch (Exception e) {
            DebugLog.loge(e);
            return null;
        }
    }

    // ---- dates and times ----

    /** Formats a time in the device's time zone, e.g. formatTime(now, "EEE") = "Mon". */
    public static String formatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** Weekday name of a forecast day (time in seconds) in the place's time zone. */
    public static String formatDayDate(long timeSeconds, String timeZoneId, Context context) {
        SimpleDateFormat format = new SimpleDateFormat("EEEE", ConfigChangeHandler.getLocale(context.getResources()));
        if (!TextUtils.isEmpty(timeZoneId)) format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        return capitalize(format.format(new Date(timeSeconds * 1000L)));
    }

    public static String getTimePattern(Context context) {
        return is12HourFormat(context) ? "hh:mm a" : "HH:mm";
    }

    /** Epoch milliseconds of today's local midnight. */
    public static long getStartOfDayMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    // ---- text helpers ----

    /** Search key: lower case, accents removed (đ → d), single spaces, e.g. "  Hà  Nội " → "ha noi". */
    public static String normalizeText(String text) {
        if (text == null) return "";
        String lower = text.trim().toLowerCase(Locale.US).replace('đ', 'd');
        return Normalizer.normalize(lower, Normalizer.Form.NFD).replaceAll("\\p{M}+", "").replaceAll("\\s+", " ");
    }

    public static String capitalize(String text) {
        if (TextUtils.isEmpty(text)) return text == null ? "" : text;
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /** True when the view shows its text cut off (ellipsized or more lines than it may show). */
    public static boolean isTextTruncated(TextView textView) {
        if (textView == null || textView.getVisibility() != View.VISIBLE) return false;
        Layout layout = textView.getLayout();
        if (layout == null) return false;
        int lines = layout.getLineCount();
        if (lines > textView.getMaxLines()) return true;
        for (int i = 0; i < lines; i++) {
            if (layout.getEllipsisCount(i) > 0) return true;
        }
        return false;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    // ---- settings ----

    public static boolean isOngoingNotificationEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_ONGOING_NOTIFICATION", context);
    }

    public static boolean isDailyNotificationEnabled(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context));
    }

    public static boolean isLockScreenEnabled(Context context) {
        return PreferenceHelper.isLockScreenEnable(context);
    }

    public static boolean isWeatherNewsEnabled(Context context) {
        return NewsHelper.isNewsEnabled(context);
    }

    /** No setting chooses full addresses, so places are named by their short form ("City, Country"). */
    public static boolean isFullAddressEnabled(Context context) {
        return false;
    }

    // ---- device state ----

    public static boolean hasNetworkConnection(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isLocationEnabled(Context context) {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isScreenOn(Context context) {
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (manager == null) return true;
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? manager.isInteractive() : manager.isScreenOn();
    }

    public static boolean isPowerSaveModeActive(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false;
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return manager != null && manager.isPowerSaveMode();
    }

    public static boolean canDrawOverlays(Context context) {
        return RuntimePermissions.checkOverlayPermission(context);
    }

    /** Opens the "draw over other apps" screen; from an Activity the result comes back as 1102. */
    public static void requestOverlayPermission(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        try {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, REQUEST_CODE_OVERLAY_PERMISSION);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public static void setKeepScreenOn(Activity activity, boolean keepOn) {
        if (activity == null || activity.getWindow() == null) return;
        if (keepOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    // ---- refresh throttles ----

    /** A timed refresh is due when the screen is on and the last refresh is at least 30 s old. */
    public static boolean shouldRefresh(Context context) {
        long last = SharedPreference.getLong(context, KEY_LAST_REFRESH_TIME, 0L);
        return isScreenOn(context) && Math.abs(System.currentTimeMillis() - last) >= REFRESH_INTERVAL;
    }

    /** Redraws the widgets (clock, units, data) and records the time for shouldRefresh. */
    public static void refresh(Context context) {
        SharedPreference.setLong(context, KEY_LAST_REFRESH_TIME, System.currentTimeMillis());
        updateWidgets(context);
    }

    /** The current location is looked up again only when the user uses it and location is on. */
    public static boolean shouldUpdateLocation(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context) && isLocationEnabled(context);
    }

    /** After new data is drawn the hourly strip starts again at the first (current) hour. */
    public static boolean shouldScrollHourlyToStart(Context context) {
        return true;
    }

    // ---- widgets ----

    /** Widget drawing and refreshing are not limited in this build. */
    public static boolean canUpdateWidgets(Context context) {
        return true;
    }

    /** Sends ACTION_APPWIDGET_UPDATE to every widget provider that has widgets placed. */
    public static void updateWidgets(Context context) {
        if (context == null) return;
        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            if (manager == null) return;
            for (Class<?> provider : WIDGET_PROVIDERS) {
                int[] ids = manager.getAppWidgetIds(new ComponentName(context, provider));
                if (ids != null && ids.length > 0) {
                    Intent intent = new Intent(context, provider);
                    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                    context.sendBroadcast(intent);
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /** Redraws one widget through its own provider. */
    public static void updateWidget(Context context, int appWidgetId) {
        try {
            AppWidgetProviderInfo info = AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId);
            if (info == null) return;
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.setComponent(info.provider);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
            context.sendBroadcast(intent);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /** After a redraw, the widget's hourly and daily lists reload their rows from the new data. */
    public static void recordWidgetUpdate(Context context, int appWidgetId) {
        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_hourly_list);
            manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_daily_list);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public static void openCalendar(Context context) {
        Uri uri = CalendarContract.CONTENT_URI.buildUpon().appendPath("time")
                .appendPath(String.valueOf(System.currentTimeMillis())).build();
        startNewTask(context, new Intent(Intent.ACTION_VIEW, uri));
    }

    public static void openAlarm(Context context) {
        startNewTask(context, new Intent(AlarmClock.ACTION_SHOW_ALARMS));
    }

    private static void startNewTask(Context context, Intent intent) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    // ---- screens ----

    public static void showToast(Context context, int messageRes) {
        Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show();
    }

    /** Shows the one loading dialog (an indeterminate progress) with the message. */
    public static void showLoadingDialog(Context context, String message) {
        dismissLoadingDialog();
        try {
            loadingDialog = new MaterialDialog.Builder(context).content(message).progress(true, 0)
                    .cancelable(false).show();
        } catch (Exception e) {
            loadingDialog = null;
            DebugLog.loge(e);
        }
    }

    /** Closes the loading dialog if one is showing. */
    public static void dismissLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        loadingDialog = null;
    }

    /** Opens the app's store page. */
    public static void rateApp(Context context) {
        IntentHelper.openPlayStore(context);
    }

    public static void stopLockScreen(Context context) {
        try {
            context.stopService(new Intent(context, ServiceLockScreen.class));
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    // ---- images ----

    public static void loadDefaultBackgroundResId() {
        defaultBackgroundResId = R.drawable.bg_default;
    }

    /** Background behind the widget previews: the default background. */
    public static int getPreviewBackground() {
        if (defaultBackgroundResId == 0) loadDefaultBackgroundResId();
        return defaultBackgroundResId;
    }

    /** Shows a drawable, cropped to fill the view (fill) or whole inside it. */
    public static void loadImage(Context context, int drawableRes, ImageView imageView, boolean fill) {
        if (imageView == null || drawableRes == 0) return;
        imageView.setScaleType(fill ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(drawableRes);
    }

    // ---- data files and locale ----

    /** Text of the asset local_cities/<CC>.txt (code upper-cased), "" when there is none. */
    public static String readLocalCitiesData(Context context, String countryCode) {
        if (context == null || TextUtils.isEmpty(countryCode)) return "";
        return readAsset(context, "local_cities/" + countryCode.toUpperCase(Locale.US) + ".txt");
    }

    private static String readAsset(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * The supported language code (R.array.key_language_support) spoken in a country: "pt-BR"
     * for "br" if listed, else its likely language ("fr" for "fr"), else "en". Never null.
     */
    public static String getLanguageCodeForCountry(Context context, String country) {
        if (TextUtils.isEmpty(country)) return "en";
        String[] supported = context.getResources().getStringArray(R.array.key_language_support);
        for (String code : supported) {
            String[] parts = code.split("-");
            if (parts.length > 1 && parts[1].equalsIgnoreCase(country)) return code;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String language = ULocale.addLikelySubtags(new ULocale("und_" + country.toUpperCase(Locale.US))).getLanguage();
            for (String code : supported) {
                if (code.equalsIgnoreCase(language)) return code;
            }
        }
        return "en";
    }

    /** Text of the asset famous_cities.txt (famous cities of every country), "" when there is none. */
    public static String readFamousCitiesData(Context context) {
        return context == null ? "" : readAsset(context, "famous_cities.txt");
    }
}
