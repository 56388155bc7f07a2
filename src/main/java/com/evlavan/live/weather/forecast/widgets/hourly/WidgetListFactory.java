package com.evlavan.live.weather.forecast.widgets.hourly;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.evlavan.live.weather.forecast.database.ApplicationModules;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.models.weather.WeatherEntity;
import com.evlavan.live.weather.forecast.widgets.WidgetHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/** Rows of a widget's list, read from the cached forecast of the widget's place. */
abstract class WidgetListFactory<T> implements RemoteViewsService.RemoteViewsFactory {
    final Context context;
    private final int widgetId;
    private final List<String> tappedWidgetIds;
    private final int rowLayout;
    private final List<T> rows = new ArrayList<>();
    String timeZone = TimeZone.getDefault().getID();

    WidgetListFactory(Context context, int widgetId, List<String> tappedWidgetIds, int rowLayout) {
        this.context = context;
        this.widgetId = widgetId;
        this.tappedWidgetIds = tappedWidgetIds;
        this.rowLayout = rowLayout;
    }

    /** The rows the forecast has, or null when it has none. */
    abstract List<T> readRows(WeatherEntity weather);

    abstract void drawRow(RemoteViews row, T item);

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        // A tap on a row recorded this widget's id before the redraw; it is consumed here as the
        // rows are read again.
        tappedWidgetIds.removeAll(Collections.singleton(String.valueOf(widgetId)));
        rows.clear();
        WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(context, WidgetHelper.getWidgetAddressId(context, widgetId));
        List<T> read = weather == null ? null : readRows(weather);
        if (read == null) {
            return;
        }
        if (weather.getTimezone() != null) {
            timeZone = weather.getTimezone();
        }
        rows.addAll(read);
    }

    @Override
    public void onDestroy() {
        rows.clear();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews row = new RemoteViews(context.getPackageName(), rowLayout);
        if (position < rows.size()) {
            drawRow(row, rows.get(position));
        }
        return row;
    }

    /** A temperature of the forecast (°F) in the chosen unit, rounded once. */
    String formatTemperature(double fahrenheit) {
        return (WeatherUtils.isFahrenheit(context) ? Math.round(fahrenheit)
                : Math.round(WeatherUtils.fahrenheitToCelsius(fahrenheit))) + "°";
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
