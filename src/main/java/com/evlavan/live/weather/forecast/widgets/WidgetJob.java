/*
 * A single Job class serves both tags, branching on params.getTag(). A refresh run collects the
 * distinct place ids of every placed widget of the listed providers and starts WidgetService once
 * per place. Any other run only redraws the widgets from what is already cached. Every run reports
 * SUCCESS, so android-job never retries it.
 */
package com.evlavan.live.weather.forecast.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.evernote.android.job.Job;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.service.WidgetService;
import com.evlavan.live.weather.forecast.widgets.transparent.WidgetTransparentProvider_4x1;
import com.evlavan.live.weather.forecast.widgets.transparent.WidgetTransparentProvider_4x2;
import com.evlavan.live.weather.forecast.widgets.transparent.WidgetTransparentProvider_4x3;
import com.evlavan.live.weather.forecast.widgets.transparent.WidgetTransparentProvider_4x4;
import com.evlavan.live.weather.forecast.widgets.transparent.WidgetTransparentProvider_5x1;
import com.evlavan.live.weather.forecast.widgets.transparent.WidgetTransparentProvider_5x2;
import com.evlavan.live.weather.forecast.widgets.transparent.WidgetTransparentProvider_5x3;
import com.evlavan.live.weather.forecast.widgets.transparent.WidgetTransparentProvider_5x4;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The widgets' periodic android-job work (scheduled by WidgetHelper, created by job.AppJobCreator
 * for both tags): TAG_UPDATE redraws every placed widget; TAG_REFRESH asks WidgetService for the
 * forecast of each place the widgets show.
 */
public class WidgetJob extends Job {
    public static final String TAG_UPDATE = "WidgetUpdateJob";
    public static final String TAG_REFRESH = "WidgetRefreshJob";

    /**
     * Only widgets of these provider classes are scanned for places; a provider missing here would
     * never be refreshed by TAG_REFRESH.
     */
    private static final Class[] WIDGET_CLASSES = {
            WidgetTransparentProvider_4x1.class, WidgetTransparentProvider_4x2.class,
            WidgetTransparentProvider_4x3.class, WidgetTransparentProvider_4x4.class,
            WidgetTransparentProvider_5x1.class, WidgetTransparentProvider_5x2.class,
            WidgetTransparentProvider_5x3.class, WidgetTransparentProvider_5x4.class};

    @Override
    protected Result onRunJob(Params params) {
        Context context = getContext();
        // Any tag other than TAG_REFRESH, TAG_UPDATE included, falls to the redraw branch.
        if (TAG_REFRESH.equals(params.getTag())) {
            for (String addressId : getWidgetAddressIds(context)) {
                Intent intent = new Intent(context, WidgetService.class);
                intent.putExtra("com.evlavan.live.weather.forecast.WIDGET_REFRESH", "com.evlavan.live.weather.forecast.WIDGET_REFRESH");
                intent.putExtra("ADDRESS_ID", addressId);
                // The service is started once per distinct place, not once per widget.
                WidgetService.start(context, intent);
            }
        } else {
            WeatherUtils.updateWidgets(context);
        }
        // The result does not wait for WidgetService, so a failed download still counts as
        // success.
        return Result.SUCCESS;
    }

    private static Set<String> getWidgetAddressIds(Context context) {
        // The LinkedHashSet drops duplicates: three widgets on one place yield one request. Ids
        // keep the order of first sight, by provider class and then widget id.
        Set<String> addressIds = new LinkedHashSet<>();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (Class widgetClass : WIDGET_CLASSES) {
            for (int widgetId : manager.getAppWidgetIds(new ComponentName(context, widgetClass))) {
                String addressId = WidgetHelper.getWidgetAddressId(context, widgetId);
                // An empty id means the widget has no place assigned, and it is skipped.
                if (!addressId.isEmpty()) {
                    addressIds.add(addressId);
                }
            }
        }
        return addressIds;
    }
}
