/*
 * Gives the widget's list a DailyFactory. The shared WidgetListFactory base holds the widget id,
 * timeZone and formatTemperature. The factory only chooses the rows, the days of the daily block,
 * and fills each row's views.
 */
package com.evlavan.live.weather.forecast.widgets.hourly;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.models.weather.DataDay;
import com.evlavan.live.weather.forecast.models.weather.WeatherEntity;
import com.evlavan.live.weather.forecast.widgets.WidgetHelper;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Rows of the widget's daily list: each day of the cached forecast of the widget's place with its
 * icon and maximum and minimum in the chosen unit.
 */
public class WidgetDailyService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // If the intent lacks the extra, the factory is built for widget id 0.
        return new DailyFactory(getApplicationContext(), intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    static class DailyFactory extends WidgetListFactory<DataDay> {

        DailyFactory(Context context, int widgetId) {
            // A tap on a row (WIDGET_DAILY_NEXT) records the widget's id in dailyWidgetIds.
            super(context, widgetId, WidgetHelper.dailyWidgetIds, R.layout.item_widget_daily);
        }

        @Override
        List<DataDay> readRows(WeatherEntity weather) {
            // A forecast without a daily block yields null instead of an empty list.
            return weather.getDaily() == null ? null : weather.getDaily().getData();
        }

        @Override
        void drawRow(RemoteViews row, DataDay day) {
            // "EEE" gives the short weekday name in the device locale; a new formatter is made for
            // each row.
            SimpleDateFormat format = new SimpleDateFormat("EEE", Locale.getDefault());
            // Formatting in timeZone makes the weekday follow that zone rather than the device's.
            format.setTimeZone(TimeZone.getTimeZone(timeZone));
            // The day's time is in seconds and is scaled to milliseconds: 86400 becomes
            // 86,400,000.
            row.setTextViewText(R.id.tv_daily_day, format.format(day.getTime() * 1000));
            row.setImageViewResource(R.id.iv_daily_icon, WeatherUtils.getIconResource(day.getIcon()));
            row.setTextViewText(R.id.tv_daily_temp_max, formatTemperature(day.getTemperatureMax()));
            row.setTextViewText(R.id.tv_daily_temp_min, formatTemperature(day.getTemperatureMin()));
            // An empty fill-in intent makes every row clickable with the list's shared template;
            // the row adds no extras of its own.
            row.setOnClickFillInIntent(R.id.ll_daily_item, new Intent());
        }
    }
}
