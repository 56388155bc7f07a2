package com.evlavan.live.weather.forecast.widgets.hourly;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.database.ApplicationModules;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.models.weather.DataHour;
import com.evlavan.live.weather.forecast.models.weather.WeatherEntity;
import com.evlavan.live.weather.forecast.widgets.WidgetHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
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
        return new HourlyFactory(getApplicationContext(), intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    static class HourlyFactory implements RemoteViewsFactory {
        private final Context context;
        private final int widgetId;
        private final List<DataHour> hours = new ArrayList<>();
        private String timeZone = TimeZone.getDefault().getID();

        HourlyFactory(Context context, int widgetId) {
            this.context = context;
            this.widgetId = widgetId;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
            // A tap on a row (WIDGET_HOURLY_NEXT) recorded this widget's id before the redraw; it is
            // consumed here as the rows are read again.
            WidgetHelper.recentAddressIds.removeAll(Collections.singleton(String.valueOf(widgetId)));
            hours.clear();
            WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(context, WidgetHelper.getWidgetAddressId(context, widgetId));
            if (weather == null || weather.getHourly() == null || weather.getHourly().getData() == null) {
                return;
            }
            if (weather.getTimezone() != null) {
                timeZone = weather.getTimezone();
            }
            long hourAgo = System.currentTimeMillis() / 1000 - 3600;
            for (DataHour hour : weather.getHourly().getData()) {
                if (hour.getTime() > hourAgo && hours.size() < 24) {
                    hours.add(hour);
                }
            }
        }

        @Override
        public void onDestroy() {
            hours.clear();
        }

        @Override
        public int getCount() {
            return hours.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.item_widget_hourly);
            if (position >= hours.size()) {
                return row;
            }
            DataHour hour = hours.get(position);
            SimpleDateFormat format = new SimpleDateFormat(WeatherUtils.is12HourFormat(context) ? "h a" : "HH:mm", Locale.getDefault());
            format.setTimeZone(TimeZone.getTimeZone(timeZone));
            row.setTextViewText(R.id.tv_hourly_time, format.format(hour.getTime() * 1000));
            row.setImageViewResource(R.id.iv_hourly_icon, WeatherUtils.getIconResource(hour.getIcon()));
            long temperature = WeatherUtils.isFahrenheit(context) ? Math.round(hour.getTemperature())
                    : Math.round(WeatherUtils.fahrenheitToCelsius(hour.getTemperature()));
            row.setTextViewText(R.id.tv_hourly_temp, temperature + "°");
            row.setOnClickFillInIntent(R.id.ll_hourly_item, new Intent());
            return row;
        }

        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }
}
