/*
 * Base for the app's home-screen weather widgets: concrete subclasses draw each widget in
 * updateWidget, and this class supplies the shared work around that. onUpdate loads the user's
 * time and temperature formats and the address count into fields, then calls updateWidget once for
 * each widget id, so subclasses can read those fields while drawing. Each clickable control gets a
 * broadcast PendingIntent back to the concrete provider class, and onReceive sends the action
 * extra to navigation, refresh, list paging, calendar, alarm or a toast. Widget heights reported
 * in onAppWidgetOptionsChanged are stored per row count in shared preferences, and the three
 * height checks later compare against them.
 */
package com.evlavan.live.weather.forecast.widgets.base;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.evlavan.live.weather.forecast.MainActivity;
import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.activities.SettingActivity;
import com.evlavan.live.weather.forecast.custom.BlurDrawable;
import com.evlavan.live.weather.forecast.helper.AutoStartHelper;
import com.evlavan.live.weather.forecast.helper.DateFormatter;
import com.evlavan.live.weather.forecast.helper.ConfigChangeHandler;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.helper.WeatherBackgrounds;
import com.evlavan.live.weather.forecast.database.ApplicationModules;
import com.evlavan.live.weather.forecast.models.Event;
import com.evlavan.live.weather.forecast.models.Location.Address;
import com.evlavan.live.weather.forecast.models.WindSpeed;
import com.evlavan.live.weather.forecast.models.weather.WeatherEntity;
import com.evlavan.live.weather.forecast.service.WidgetService;
import com.evlavan.live.weather.forecast.widgets.WidgetHelper;
import com.evlavan.live.weather.forecast.widgets.WidgetNavigator;
import com.evlavan.live.weather.forecast.widgets.WidgetSettings;
import com.evlavan.live.weather.forecast.widgets.hourly.WidgetDailyService;
import com.evlavan.live.weather.forecast.widgets.hourly.WidgetHourlyService;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.Calendar;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

/**
 * Subclasses supply the layout, the row count that picks height thresholds, the class used for
 * broadcasts and the drawing itself; the mutable fields belong to the receiver instance handling
 * the current broadcast.
 */
public abstract class BaseWidgetProvider extends AppWidgetProvider {
    /**
     * Set by updateFormatPreferences to "F" or "C"; keeps "C" until that runs.
     */
    protected String temperatureUnit = "C";
    /**
     * Set by updateFormatPreferences to "12h" or "24h"; the empty views compare against "12h", so
     * any other value gives the 24-hour pattern.
     */
    protected String timeFormat = "12h";
    /**
     * Refreshed from the stored address list on each onUpdate, before any widget is drawn.
     */
    protected int addressCount = 0;
    /**
     * Created lazily in onReceive on the first custom action this instance handles.
     */
    protected WidgetNavigator widgetNavigator;

    /**
     * Called once per widget id from onUpdate, with a localized context and the format fields
     * already set; an exception here is caught there so the other widgets still draw.
     */
    public abstract void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId);

    /**
     * Must be 1 to 4 for the height logic to work; any other value stores no height, and all three
     * height checks return false.
     */
    public abstract int getRowCount();

    /**
     * Used by updateRefreshVisibility to build the RemoteViews for a partial update, so it should
     * match the layout the widget was drawn with.
     */
    public abstract int getLayoutId(Context context);

    /**
     * Passed to WidgetNavigator when switching the address shown by a widget.
     */
    public abstract Class getWidgetClass();

    /**
     * Posts the auto-start check when the first widget of this provider is added, but only if
     * AutoStartHelper says the prompt applies.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        if (AutoStartHelper.shouldShowEnableAutoStart(context)) {
            EventBus.getDefault().post(Event.CHECK_AUTO_START_MANAGER);
        }
    }

    /**
     * Posts the same auto-start check when the last widget of this provider is removed.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        if (AutoStartHelper.shouldShowEnableAutoStart(context)) {
            EventBus.getDefault().post(Event.CHECK_AUTO_START_MANAGER);
        }
    }

    /**
     * Records the widget's new maximum height under a key for its row count, sets the
     * large-resolution flag from that height, then redraws all widgets so the new size takes
     * effect.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        Context localizedContext = ConfigChangeHandler.wrapContext(context);

        // The options bundle must carry the max height, since the cast value is unboxed straight
        // into an int.
        int maxHeight = (Integer) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        // Large-resolution cut-offs per row count are 100, 224, 345 and 468; e.g. a two-row widget
        // reported at 230 is at least 224, so large resolution is turned on.
        if (getRowCount() == 1) {
            SharedPreference.setInt(localizedContext, "APPWIDGET_MAX_HEIGHT_ONE_ROW", maxHeight);
            if (maxHeight >= 100) {
                WidgetHelper.setLargeResolution(localizedContext, true);
            } else {
                WidgetHelper.setLargeResolution(localizedContext, false);
            }
        } else if (getRowCount() == 2) {
            SharedPreference.setInt(localizedContext, "APPWIDGET_MAX_HEIGHT_TWO_ROW", maxHeight);
            if (maxHeight >= 224) {
                WidgetHelper.setLargeResolution(localizedContext, true);
            } else {
                WidgetHelper.setLargeResolution(localizedContext, false);
            }
        } else if (getRowCount() == 3) {
            SharedPreference.setInt(localizedContext, "APPWIDGET_MAX_HEIGHT_THREE_ROW", maxHeight);
            if (maxHeight >= 345) {
                WidgetHelper.setLargeResolution(localizedContext, true);
            } else {
                WidgetHelper.setLargeResolution(localizedContext, false);
            }
        } else if (getRowCount() == 4) {
            SharedPreference.setInt(localizedContext, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", maxHeight);
            if (maxHeight >= 468) {
                WidgetHelper.setLargeResolution(localizedContext, true);
            } else {
                WidgetHelper.setLargeResolution(localizedContext, false);
            }
        }

        // The redraw comes after the flag is stored, so the subclasses' drawing reads the new
        // value.
        WeatherUtils.updateWidgets(localizedContext);

        DebugLog.loge("\n---------------\nRow: " + getRowCount() + "\nmaxHeight: " + maxHeight + "\n---------------");
    }

    /**
     * Loosest of the three height checks, with thresholds 89, 198, 308 and 417. The stored height
     * defaults to 1, so before any size change has been stored this returns false, except that the
     * model-prefix test can still make one- and two-row widgets pass.
     */
    protected boolean isTallEnoughForRows(Context context) {
        String device = Build.MODEL;
        if (getRowCount() == 1) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 89 || device.startsWith("SM-G950F");
        } else if (getRowCount() == 2) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 198 || device.startsWith("SM-G950F");
        } else if (getRowCount() == 3) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 308;
        } else if (getRowCount() == 4) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 417;
        }
        return false;
    }

    /**
     * Uses the same thresholds as the large-resolution flag in onAppWidgetOptionsChanged, so it
     * agrees with that flag for the last stored height.
     */
    protected boolean isMinHeightMet(Context context) {
        if (getRowCount() == 1) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 100;
        } else if (getRowCount() == 2) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 224;
        } else if (getRowCount() == 3) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 345;
        } else if (getRowCount() == 4) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 468;
        }
        return false;
    }

    /**
     * Strictest check, with thresholds 125, 270, 415 and 560; e.g. a three-row widget stored at
     * 400 passes the other two checks but fails this one.
     */
    protected boolean isMaxHeightMet(Context context) {
        if (getRowCount() == 1) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 125;
        } else if (getRowCount() == 2) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 270;
        } else if (getRowCount() == 3) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 415;
        } else if (getRowCount() == 4) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 560;
        }
        return false;
    }

    /**
     * Builds the date line for a time-zone ID by putting the weekday abbreviation in front of the
     * locale date text, unless that text already starts with it.
     */
    protected String formatDateLine(Context context, String timezone) {
        StringBuilder date = new StringBuilder();

        // The weekday comes from the zone's current offset, DST included, so it follows the
        // location's local day and not the device's.
        String day = DateFormatter.formatNowAtOffset(TimeZone.getTimeZone(timezone).getOffset(System.currentTimeMillis()), "EEE");
        String rest = DateFormatter.formatDateInTimeZone(context, System.currentTimeMillis(), timezone);
        // The check stops the weekday from appearing twice when the formatted date already opens
        // with it.
        if (!rest.startsWith(day)) {
            date.append(day).append(", ");
        }
        date.append(rest);

        return date.toString().trim();
    }

    /**
     * Converts the wind value to the unit stored in preferences and adds that unit's label; a
     * missing preference counts as km/h.
     */
    protected String formatWindSpeed(Context context, double wind) {
        StringBuilder windText = new StringBuilder();
        if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
            // Math.round gives a whole number; e.g. a converted 12.6 shows as "13" plus the km
            // label.
            windText.append(String.valueOf(Math.round(WeatherUtils.toKmh(wind))));
            windText.append(" ").append(context.getString(R.string.distance_km));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
            windText.append(String.valueOf(Math.round(WeatherUtils.toMetersPerSecond(wind))));
            windText.append(" ").append(context.getString(R.string.distance_ms));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
            windText.append(String.valueOf(Math.round(WeatherUtils.toKnots(wind))));
            windText.append(" ").append(context.getString(R.string.distance_knot));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
            windText.append(String.valueOf(Math.round(WeatherUtils.toFeetPerSecond(wind))));
            windText.append(" ").append(context.getString(R.string.distance_fts));
        } else {
            // Any stored unit that matches none of the four above shows the input value only
            // rounded, with no conversion, under the mile label.
            windText.append(String.valueOf(Math.round(wind)));
            windText.append(" ").append(context.getString(R.string.distance_mi));
        }
        return windText.toString().trim();
    }

    /**
     * Icon for an icon id, except that a description containing "Humid" (case-sensitive, so
     * "Humidity" matches too) always gets the humidity drawable.
     */
    protected int getIconResource(String weatherDesc, String iconId) {
        int iconResource = WeatherUtils.getIconResource(iconId);
        if (weatherDesc.contains("Humid")) {
            iconResource = R.drawable.humidity;
        }
        return iconResource;
    }

    /**
     * Asks for a background refresh of one address only when all three hold: WidgetHelper says a
     * refresh is due for it, a network is connected, and the weather data is at least half an hour
     * (1,800,000 ms) old.
     */
    protected void refreshIfStale(Context context, Address address, WeatherEntity weather) {
        if (context == null || address == null || weather == null) return;
        // Math.abs means an updated time more than half an hour in the future also counts as
        // stale.
        if (WidgetHelper.isRefreshDue(ApplicationModules.getAddressId(address)) &&
                UtilsLib.isNetworkConnect(context) &&
                Math.abs(System.currentTimeMillis() - weather.getUpdatedTime()) >= AlarmManager.INTERVAL_HALF_HOUR) {
            requestWidgetRefresh(context, address);
        }
    }

    /**
     * Background is picked from the weather description unless the dark background preference is
     * on, in which case that drawable replaces it for every description.
     */
    protected int getBackgroundResource(Context context, String weatherDesc) {
        int bgResource = WeatherBackgrounds.getBackgroundResId(weatherDesc);
        boolean isDarkBackgroundEnabled = SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", false);
        if (isDarkBackgroundEnabled) {
            bgResource = R.drawable.dark_widget_bg;
        }
        return bgResource;
    }

    /**
     * Returns the location's UTC offset in milliseconds: the stored offset in hours, replaced by
     * the zone's raw offset plus DST savings whenever that zone is in daylight time now.
     */
    protected int getTimezoneOffset(Address address, WeatherEntity weather) {
        try {
            // Hours to milliseconds; e.g. "5.5" gives 5.5 × 3,600,000 = 19,800,000.
            int offset = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
            // During daylight saving time, use the zone's DST-adjusted offset
            if (address.isCurrentAddress) {
                // For the current-location entry the device's own zone is used, not the zone saved
                // with the weather data.
                int defaultTimeZoneOffset = TimeZone.getDefault().getRawOffset();
                if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                    if (offset != defaultTimeZoneOffset + TimeZone.getDefault().getDSTSavings()) {
                        // E.g. raw offset 3,600,000 plus DST savings 3,600,000 replaces the stored
                        // value with 7,200,000.
                        offset = defaultTimeZoneOffset + TimeZone.getDefault().getDSTSavings();
                    }
                }
            } else {
                // Other addresses use the zone ID stored with the weather data;
                // TimeZone.getTimeZone falls back to GMT for an unknown ID.
                TimeZone zone = TimeZone.getTimeZone(weather.getTimezone());
                int timeZoneOffset = zone.getRawOffset();
                if (zone.inDaylightTime(Calendar.getInstance().getTime())) {
                    if (offset != timeZoneOffset + zone.getDSTSavings()) {
                        offset = timeZoneOffset + zone.getDSTSavings();
                    }
                }
            }
            return offset;
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        // If parsing or the lookups throw, the offset falls back to 0, which is UTC.
        return 0;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // When WeatherUtils says widgets may not update now, none are drawn and the superclass
        // call is skipped too.
        if (!WeatherUtils.canUpdateWidgets(context)) return;
        Context localizedContext = ConfigChangeHandler.wrapContext(context);
        // Address count and format fields are set before the loop because subclasses read them
        // inside updateWidget.
        addressCount = ApplicationModules.getAddressList(localizedContext).size();
        updateFormatPreferences(localizedContext);
        for (int widgetId : appWidgetIds) {
            DebugLog.logd("appWidgetId: " + widgetId);
            // Each widget is drawn in its own try, so one failing widget does not stop the rest of
            // the ids.
            try {
                updateWidget(localizedContext, appWidgetManager, widgetId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onUpdate(localizedContext, appWidgetManager, appWidgetIds);
    }

    /**
     * Wires every clickable control of a drawn widget. Actions that depend on the widget carry its
     * id so their PendingIntents stay separate per widget, while the fake refresh and the warning
     * use the fixed id 11.
     */
    protected void bindClickIntents(Context context, RemoteViews views, int appWidgetId, Address address) {
        PendingIntent next = createActionIntent(context, appWidgetId, "com.evlavan.live.weather.forecast.WIDGET_NEXT");
        PendingIntent previous = createActionIntent(context, appWidgetId, "com.evlavan.live.weather.forecast.WIDGET_PREVIOUS");
        PendingIntent refresh = createActionIntent(context, appWidgetId, "com.evlavan.live.weather.forecast.WIDGET_REFRESH");
        // The animated refresh icon gets an action that onReceive does not handle, so a tap on it
        // while a refresh runs does nothing.
        PendingIntent fakeRefresh = createActionIntent(context, 11, "fake");
        PendingIntent warning = createActionIntent(context, 11, "com.evlavan.live.weather.forecastWIDGET_POWER_SAVE_MODE_WARNING");
        views.setOnClickPendingIntent(R.id.iv_next_widget, next);
        views.setOnClickPendingIntent(R.id.iv_previous_widget, previous);
        views.setOnClickPendingIntent(R.id.iv_refresh_widget, refresh);
        views.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, fakeRefresh);
        views.setOnClickPendingIntent(R.id.iv_widget_warning, warning);
        PendingIntent hourlyNext = createActionIntent(context, appWidgetId, "com.evlavan.live.weather.forecast.WIDGET_HOURLY_NEXT");
        PendingIntent dailyNext = createActionIntent(context, appWidgetId, "com.evlavan.live.weather.forecast.WIDGET_DAILY_NEXT");
        // List rows fill in these templates; the broadcast then carries the paging action for the
        // hourly or daily list of this widget.
        views.setPendingIntentTemplate(R.id.widget_hourly_list, hourlyNext);
        views.setPendingIntentTemplate(R.id.widget_daily_list, dailyNext);
        bindCalendarAndAlarmClicks(context, views, appWidgetId);

        Intent settings = new Intent(context, SettingActivity.class);
        // Using the widget id as the action keeps each widget's settings intent distinct, since
        // extras do not count when the system matches PendingIntents.
        settings.setAction(String.valueOf(appWidgetId));
        settings.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        settings.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent settingsPendingIntent = PendingIntent.getActivity(context,
                PendingIntent.FLAG_UPDATE_CURRENT, settings,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.rl_widget, settingsPendingIntent);

        Intent widgetSettingsIntent = new Intent(context, MainActivity.class);
        widgetSettingsIntent.putExtra("OPEN_WIDGET_SETTINGS", "OPEN_WIDGET_SETTINGS");
        widgetSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent widgetSettingsPendingIntent = PendingIntent.getActivity(context,
                PendingIntent.FLAG_UPDATE_CURRENT, widgetSettingsIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.iv_widget_setting, widgetSettingsPendingIntent);
        // The settings icon and the power-save warning are shown or hidden on every bind,
        // following the current settings.
        if (WidgetSettings.isShowSettingOnWidget(context)) {
            views.setViewVisibility(R.id.iv_widget_setting, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_widget_setting, View.GONE);
        }
        if (WeatherUtils.isPowerSaveModeActive(context)) {
            views.setViewVisibility(R.id.iv_widget_warning, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_widget_warning, View.GONE);
        }
    }

    /**
     * Gives the date and the time their tap actions and shows or hides the date, hour and
     * time-type views together; it is used for both full and empty widgets.
     */
    private void bindCalendarAndAlarmClicks(Context context, RemoteViews remoteViews, int appWidgetId) {
        PendingIntent openCalendarIntent = createActionIntent(context, appWidgetId, "WIDGET_OPEN_CALENDAR");
        PendingIntent openAlarmIntent = createActionIntent(context, appWidgetId, "WIDGET_OPEN_ALARM");
        remoteViews.setOnClickPendingIntent(R.id.tv_widget_date, openCalendarIntent);
        remoteViews.setOnClickPendingIntent(R.id.tv_widget_hour, openAlarmIntent);
        if (WidgetSettings.isShowDateTime(context)) {
            remoteViews.setViewVisibility(R.id.tv_widget_date, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.tv_widget_hour, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.tv_time_type, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.tv_widget_date, View.GONE);
            remoteViews.setViewVisibility(R.id.tv_widget_hour, View.GONE);
            remoteViews.setViewVisibility(R.id.tv_time_type, View.GONE);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call comes first so standard widget broadcasts still reach onUpdate and
        // the other callbacks; custom actions are then read from the extras.
        super.onReceive(context, intent);

        if (intent != null && intent.getExtras() != null) {
            final Bundle extras = intent.getExtras();

            String action = "";
            // -1 remains when the broadcast has no widget id extra.
            int widgetId = -1;

            if (extras.containsKey("com.evlavan.live.weather.forecast.WIDGET_ACTION")) {
                action = extras.getString("com.evlavan.live.weather.forecast.WIDGET_ACTION", "");
            }

            if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            }
            // Broadcasts without the action extra, such as plain system updates, stop here. Each
            // action string differs, so at most one of the branches below runs.
            if (!action.isEmpty()) {
                DebugLog.loge("[" + widgetId + "]: " + action);

                if (widgetNavigator == null) {
                    widgetNavigator = new WidgetNavigator();
                }

                if (action.equals("com.evlavan.live.weather.forecast.WIDGET_NEXT")) {
                    widgetNavigator.showNextAddress(context, widgetId, getWidgetClass());
                }

                if (action.equals("com.evlavan.live.weather.forecast.WIDGET_PREVIOUS")) {
                    widgetNavigator.showPreviousAddress(context, widgetId, getWidgetClass());
                }

                if (action.equals("com.evlavan.live.weather.forecast.WIDGET_REFRESH")) {
                    // Clearing the stored refresh time before the request means the refresh is not
                    // held back by the time of the last one.
                    final String selectedAddressId = WidgetHelper.getWidgetAddressId(context, widgetId);
                    WidgetHelper.clearRefreshTime(selectedAddressId);

                    DebugLog.loge("address_id: " + selectedAddressId);

                    Address address = ApplicationModules.getAddressByName(context, selectedAddressId);
                    if (address != null) {
                        // The widget's address is recorded before the visibility update, since
                        // updateRefreshVisibility picks the icons from whether the widget has an
                        // address.
                        WidgetHelper.setWidgetAddress(widgetId, ApplicationModules.getAddressId(address));
                        requestWidgetRefresh(context, address);
                        updateRefreshVisibility(context, widgetId);
                    }
                }

                if (action.equals("com.evlavan.live.weather.forecast.WIDGET_HOURLY_NEXT")) {
                    // The widget id is added to the hourly set, then only this widget is redrawn,
                    // so the subclass can see the page step.
                    WidgetHelper.hourlyWidgetIds.add(String.valueOf(widgetId));
                    WeatherUtils.updateWidget(context, widgetId);
                }

                if (action.equals("com.evlavan.live.weather.forecast.WIDGET_DAILY_NEXT")) {
                    // Same as the hourly case, but for the daily list.
                    WidgetHelper.dailyWidgetIds.add(String.valueOf(widgetId));
                    WeatherUtils.updateWidget(context, widgetId);
                }
                if (action.equals("WIDGET_OPEN_CALENDAR")) {
                    // If opening the calendar is disabled in settings, the tap opens the app on
                    // this widget's place instead; the alarm branch below does the same.
                    if (WidgetSettings.isOpenCalendarWhenClickDate(context)) {
                        WeatherUtils.openCalendar(context);
                    } else {
                        openSettings(context, widgetId);
                    }
                }
                if (action.equals("WIDGET_OPEN_ALARM")) {
                    if (WidgetSettings.isOpenAlarmWhenClickTime(context)) {
                        WeatherUtils.openAlarm(context);
                    } else {
                        openSettings(context, widgetId);
                    }
                }
                // A tap on the warning icon only shows a toast, localized through the wrapped
                // context.
                if (action.equals("com.evlavan.live.weather.forecastWIDGET_POWER_SAVE_MODE_WARNING")) {
                    WeatherUtils.showToast(ConfigChangeHandler.wrapContext(context), R.string.msg_power_save_mode_is_active);
                }
            }
        }
    }

    /**
     * Opens the settings screen for the widget's address; if that address is no longer stored, the
     * saved address id is passed instead. Any failure is printed and ignored.
     */
    private void openSettings(Context context, int widgetId) {
        try {
            String selectedAddressId = WidgetHelper.getWidgetAddressId(context, widgetId);
            Intent settings = new Intent(context, SettingActivity.class);
            settings.setAction(String.valueOf(widgetId));
            Address address = ApplicationModules.getAddressByName(context, selectedAddressId);
            settings.putExtra("KEY_LOCATION_WIDGET", address != null ? address.getFormatted_address() : selectedAddressId);
            settings.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(settings);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback view for a widget without usable location data. It shows the "location not found"
     * text, the device's date and time and the default background, and a tap opens settings with
     * the widget id in place of an address.
     */
    public RemoteViews createEmptyViews(Context context, int appWidgetId) {
        RemoteViews emptyView = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        emptyView.setTextViewText(R.id.tv_location_not_found, context.getString(R.string.lbl_location_not_found));
        emptyView.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));
        // An empty description gives whatever background WeatherBackgrounds returns for it, or the
        // dark one when that preference is on.
        emptyView.setImageViewResource(R.id.iv_background_widget_empty, getBackgroundResource(context, ""));
        // Reads the timeFormat field, so the result follows the last updateFormatPreferences call
        // on this instance, or "12h" if it never ran.
        if (timeFormat.equals("12h")) {
            emptyView.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            emptyView.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }
        bindCalendarAndAlarmClicks(context, emptyView, appWidgetId);

        Intent settings = new Intent(context, SettingActivity.class);
        settings.setAction(String.valueOf(appWidgetId));
        settings.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        settings.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent settingsPendingIntent = PendingIntent.getActivity(context,
                PendingIntent.FLAG_UPDATE_CURRENT, settings,
                PendingIntent.FLAG_UPDATE_CURRENT);
        emptyView.setOnClickPendingIntent(R.id.rl_widget, settingsPendingIntent);

        return emptyView;
    }

    /**
     * Same as createEmptyViews, but with the transparent layout and a background made from the
     * stored opacity instead of a weather drawable.
     */
    public RemoteViews createTransparentEmptyViews(Context context, int appWidgetId) {
        RemoteViews emptyView = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_empty);
        emptyView.setTextViewText(R.id.tv_location_not_found, context.getString(R.string.lbl_location_not_found));
        emptyView.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));
        if (timeFormat.equals("12h")) {
            emptyView.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            emptyView.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }
        bindCalendarAndAlarmClicks(context, emptyView, appWidgetId);
        applyBackgroundAlpha(context, emptyView, appWidgetId, WidgetSettings.getTransparentOpacity(context));
        Intent settings = new Intent(context, SettingActivity.class);
        settings.setAction(String.valueOf(appWidgetId));
        settings.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        settings.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent settingsPendingIntent = PendingIntent.getActivity(context,
                PendingIntent.FLAG_UPDATE_CURRENT, settings,
                PendingIntent.FLAG_UPDATE_CURRENT);
        emptyView.setOnClickPendingIntent(R.id.rl_widget, settingsPendingIntent);
        return emptyView;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void bindListAdapters(Context context, RemoteViews views, int appWidgetId) {
        Intent dailyIntent = new Intent(context, WidgetDailyService.class);
        dailyIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Putting the intent's own URI into its data makes the intent differ per widget id; the
        // system ignores extras when matching, so otherwise every widget would share one adapter.
        dailyIntent.setData(Uri.parse(dailyIntent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.widget_daily_list, dailyIntent);
        views.setEmptyView(R.id.widget_daily_list, R.id.widget_daily_empty);

        Intent hourlyIntent = new Intent(context, WidgetHourlyService.class);
        hourlyIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        hourlyIntent.setData(Uri.parse(hourlyIntent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.widget_hourly_list, hourlyIntent);
        views.setEmptyView(R.id.widget_hourly_list, R.id.widget_hourly_empty);
    }

    /**
     * Draws a dark background with the given opacity (0 to 1) into a bitmap, blurs it with radius
     * 50 and sets the result as the widget background image.
     */
    protected void applyBackgroundAlpha(Context context, RemoteViews views, int widgetId, float alpha) {
        try {
            Drawable background = createGradientBackground(context, R.color.dark, R.color.dark);
            // Scales opacity to the 0–255 alpha range; e.g. 0.5 gives Math.round(127.5) = 128.
            background.setAlpha(Math.round(alpha * 255));
            Bitmap blurredBitmap = BlurDrawable.drawableToBitmap(background);
            Canvas canvas = new Canvas(blurredBitmap);
            BlurDrawable blurDrawable = new BlurDrawable(blurredBitmap);
            blurDrawable.setRadius(50f);
            // The blur is drawn on a canvas over the same bitmap it was built from, so the bitmap
            // handed to the view holds the blurred pixels.
            blurDrawable.draw(canvas);
            views.setImageViewBitmap(R.id.iv_background_widget, blurredBitmap);
        } catch (Resources.NotFoundException e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Two-stop left-to-right gradient from colour resource ids; the one caller passes the same
     * colour twice, so the fill is solid.
     */
    private GradientDrawable createGradientBackground(Context context, int startColor, int endColor) {
        return new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{ContextCompat.getColor(context, startColor), ContextCompat.getColor(context, endColor)});
    }

    /**
     * Copies the 12/24-hour and Fahrenheit/Celsius preferences into the fields the drawing code
     * reads; onUpdate calls it before drawing.
     */
    protected void updateFormatPreferences(Context context) {
        if (WeatherUtils.is12HourFormat(context)) {
            timeFormat = "12h";
        } else {
            timeFormat = "24h";
        }
        if (WeatherUtils.isFahrenheit(context)) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }
    }

    /**
     * Builds an explicit broadcast to the concrete provider class, so the tap comes back to this
     * receiver's onReceive with the widget id and action in extras.
     */
    protected PendingIntent createActionIntent(Context context, int appWidgetId, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("com.evlavan.live.weather.forecast.WIDGET_ACTION", action);
        // The request code is always 0, so the action string alone keeps PendingIntents apart;
        // e.g. WIDGET_NEXT for widget 42 gets action "…WIDGET_NEXT42", and FLAG_UPDATE_CURRENT
        // replaces the extras of an existing match.
        intent.setAction(action + String.valueOf(appWidgetId));
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Starts WidgetService with a refresh marker and the address id; failures, such as the service
     * not starting, are logged and not thrown.
     */
    protected void requestWidgetRefresh(Context context, Address address) {
        try {
            String addressId = ApplicationModules.getAddressId(address);
            DebugLog.loge("");
            Intent intent = new Intent(context, WidgetService.class);
            intent.putExtra("com.evlavan.live.weather.forecast.WIDGET_REFRESH", "com.evlavan.live.weather.forecast.WIDGET_REFRESH");
            intent.putExtra("ADDRESS_ID", addressId);
            WidgetService.start(context, intent);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    protected void updateRefreshVisibility(Context context, int appWidgetId) {
        // getLayoutId must give the layout the widget uses, because the partial update's view ids
        // are applied to that widget.
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // The static and animated refresh icons are kept mutually exclusive. Only their visibility is
        // sent, as a partial update that keeps the rest of the drawn widget.
        if (WidgetHelper.hasWidgetAddress(appWidgetId)) {
            views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, views);
    }
}
