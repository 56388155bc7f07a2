/*
 * Supplies the rows of an hourly app widget's list. The service gives each list a factory bound to
 * the widget id from the intent. The shared base class rereads the cached forecast on every data
 * change, and this factory keeps the hours from an hour ago on, at most 24, drawing each one as
 * time, icon and temperature. drawRow uses the time zone that the reload sets, so rows drawn
 * before onDataSetChanged has run use the device zone.
 */
package com.evlavan.live.weather.forecast.widgets.hourly;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.models.weather.DataHour;
import com.evlavan.live.weather.forecast.models.weather.WeatherEntity;
import com.evlavan.live.weather.forecast.widgets.WidgetHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Rows of the widget's hourly list: the next 24 hours of the cached forecast of the widget's place,
 * in the place's time zone and the chosen units.
 */
public class WidgetHourlyService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // An intent without the extra gives widget id 0, and the base class still looks up a place
        // for that id.
        return new HourlyFactory(getApplicationContext(), intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    static class HourlyFactory extends WidgetListFactory<DataHour> {

        HourlyFactory(Context context, int widgetId) {
            // A tap on a row (WIDGET_HOURLY_NEXT) records the widget's id in hourlyWidgetIds.
            super(context, widgetId, WidgetHelper.hourlyWidgetIds, R.layout.item_widget_hourly);
        }

        @Override
        List<DataHour> readRows(WeatherEntity weather) {
            // Returns null rather than an empty list, so the base class leaves the rows empty and
            // keeps the time zone it had.
            if (weather.getHourly() == null || weather.getHourly().getData() == null) {
                return null;
            }
            List<DataHour> hours = new ArrayList<>();
            // Times are epoch seconds, and the cutoff is one hour before now so that the hour in
            // progress still shows. At 10:30 the 10:00 entry, 1800 s old, is newer than the cutoff
            // and is kept.
            long hourAgo = System.currentTimeMillis() / 1000 - 3600;
            for (DataHour hour : weather.getHourly().getData()) {
                // The cap counts only kept hours. Once 24 are kept the loop still runs to the end
                // but adds nothing, and the rows keep the forecast's order.
                if (hour.getTime() > hourAgo && hours.size() < 24) {
                    hours.add(hour);
                }
            }
            return hours;
        }

        @Override
        void drawRow(RemoteViews row, DataHour hour) {
            // A new format is built for each row, and the 12/24-hour setting is read each time, so
            // a change of the setting shows at the next redraw.
            SimpleDateFormat format = new SimpleDateFormat(WeatherUtils.is12HourFormat(context) ? "h a" : "HH:mm", Locale.getDefault());
            format.setTimeZone(TimeZone.getTimeZone(timeZone));
            // Seconds times 1000 gives the milliseconds that format expects.
            row.setTextViewText(R.id.tv_hourly_time, format.format(hour.getTime() * 1000));
            row.setImageViewResource(R.id.iv_hourly_icon, WeatherUtils.getIconResource(hour.getIcon()));
            row.setTextViewText(R.id.tv_hourly_temp, formatTemperature(hour.getTemperature()));
            // An empty fill-in intent makes the row fire the list's click template without adding
            // extras of its own.
            row.setOnClickFillInIntent(R.id.ll_hourly_item, new Intent());
        }
    }
}
