package com.evlavan.live.weather.forecast.widgets.hourly;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.database.ApplicationModules;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.models.weather.DataDay;
import com.evlavan.live.weather.forecast.models.weather.WeatherEntity;
import com.evlavan.live.weather.forecast.widgets.WidgetHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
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
        return new DailyFactory(getApplicationContext(), intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    static class DailyFactory implements RemoteViewsFactory {
        private final Context context;
        private final int widgetId;
        private final List<DataDay> days = new ArrayList<>();
        private String timeZone = TimeZone.getDefault().getID();

        DailyFactory(Context context, int widgetId) {
            this.context = context;
            this.widgetId = widgetId;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
            // A tap on a row (WIDGET_DAILY_NEXT) recorded this widget's id before the redraw; it is
            // consumed here as the rows are read again.
            WidgetHelper.addressIdList.removeAll(Collections.singleton(String.valueOf(widgetId)));
            days.clear();
            WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(context, WidgetHelper.getWidgetAddressId(context, widgetId));
            if (weather == null || weather.getDaily() == null || weather.getDaily().getData() == null) {
                return;
            }
            if (weather.getTimezone() != null) {
                timeZone = weather.getTimezone();
            }
            days.addAll(weather.getDaily().getData());
        }

        @Override
        public void onDestroy() {
            days.clear();
        }

        @Override
        public int getCount() {
            return days.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.item_widget_daily);
            if (position >= days.size()) {
                return row;
            }
            DataDay day = days.get(position);
            SimpleDateFormat format = new SimpleDateFormat("EEE", Locale.getDefault());
            format.setTimeZone(TimeZone.getTimeZone(timeZone));
            row.setTextViewText(R.id.tv_daily_day, format.format(day.getTime() * 1000));
            row.setImageViewResource(R.id.iv_daily_icon, WeatherUtils.getIconResource(day.getIcon()));
            boolean fahrenheit = WeatherUtils.isFahrenheit(context);
            row.setTextViewText(R.id.tv_daily_temp_max, formatTemperature(fahrenheit, day.getTemperatureMax()));
            row.setTextViewText(R.id.tv_daily_temp_min, formatTemperature(fahrenheit, day.getTemperatureMin()));
            row.setOnClickFillInIntent(R.id.ll_daily_item, new Intent());
            return row;
        }

        private String formatTemperature(boolean fahrenheit, double temperature) {
            return (fahrenheit ? Math.round(temperature) : Math.round(WeatherUtils.fahrenheitToCelsius(temperature))) + "°";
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
