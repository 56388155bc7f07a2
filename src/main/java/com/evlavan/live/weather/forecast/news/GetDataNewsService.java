/*
 * Runs as queued background work. It picks the first saved place that has coordinates, fetches its
 * forecast with a blocking GET, saves the forecast and marks the news as shown today. It then
 * posts to the main looper, where the overlay window must be added, to show the place, today's
 * high and low, the summary and the icon. A failed fetch or parse leaves nothing shown and nothing
 * marked.
 */
package com.evlavan.live.weather.forecast.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.database.ApplicationModules;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.models.Location.Address;
import com.evlavan.live.weather.forecast.models.weather.DataDay;
import com.evlavan.live.weather.forecast.models.weather.WeatherEntity;
import com.evlavan.live.weather.forecast.network.ApiUrls;
import com.evlavan.live.weather.forecast.network.HttpClient;
import com.utility.DebugLog;

/**
 * Fetches today's forecast of the first place and shows it once a day in a small overlay at the
 * top of the screen; a tap dismisses it.
 */
public class GetDataNewsService extends JobIntentService {

    public static void start(Context context, Intent intent) {
        // 141 is this work's job id; all work enqueued with that id goes to this one service.
        enqueueWork(context, GetDataNewsService.class, 141, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Checked again when the work runs, since it may run some time after it was queued.
        if (!NewsHelper.canShowWeatherNews(this)) return;
        Address address = null;
        // Places without geometry or location, such as ad page entries built with only an address,
        // are skipped; the first usable place is taken.
        for (Address item : ApplicationModules.getAddressList(this)) {
            if (item.getGeometry() != null && item.getGeometry().getLocation() != null) {
                address = item;
                break;
            }
        }
        if (address == null) return;
        WeatherEntity weather = null;
        try {
            String response = new HttpClient().get(ApiUrls.getWeatherUrl(address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng(), 0));
            weather = WeatherUtils.parseWeatherEntity(response);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        // Without today's forecast nothing is shown, and the next screen-on tries again.
        if (weather == null || weather.getDaily() == null || weather.getDaily().getData() == null
                || weather.getDaily().getData().isEmpty()) return;
        // Stamped and labelled before saving, so the stored copy records when it was fetched and
        // for which address.
        weather.setUpdatedTime(System.currentTimeMillis());
        weather.setAddressFormatted(address.getFormatted_address());
        ApplicationModules.getInstants().saveWeatherData(this, ApplicationModules.getAddressId(address), weather);
        // Marked before the overlay is shown, so if showNews fails later the day still counts as
        // done.
        NewsHelper.setNewsShownToday(this);
        final Context context = getApplicationContext();
        final String place = address.getFormatted_address();
        // Index 0 is taken as today; the check above makes sure the list is not empty.
        final DataDay today = weather.getDaily().getData().get(0);
        new Handler(Looper.getMainLooper()).post(() -> showNews(context, place, today));
    }

    private static void showNews(Context context, String place, DataDay today) {
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            View view = LayoutInflater.from(context).inflate(R.layout.layout_weather_news, null);
            String unit = WeatherUtils.isFahrenheit(context) ? "°F" : "°C";
            ((TextView) view.findViewById(R.id.tv_news_address)).setText(place);
            ((TextView) view.findViewById(R.id.tv_news_temperature)).setText(
                    temperature(context, today.getTemperatureMax()) + unit + " / " + temperature(context, today.getTemperatureMin()) + unit);
            ((TextView) view.findViewById(R.id.tv_news_summary)).setText(WeatherUtils.translateSummary(today.getSummary(), context));
            ((ImageView) view.findViewById(R.id.iv_news_weather)).setImageResource(
                    WeatherUtils.getWeatherIcon(today.getSummary(), today.getIcon(), true));
            // A tap removes the view through the same window manager that added it.
            view.setOnClickListener(v -> windowManager.removeView(v));
            // Uses the overlay window type on Android 8.0 and later and the phone type before
            // that; the window is not focusable, so keys and focus stay with the app underneath.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP;
            // Adding can throw, for example without overlay permission; the catch only logs it and
            // nothing is shown.
            windowManager.addView(view, params);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Forecast temperatures are taken as Fahrenheit: passed through when the setting is
     * Fahrenheit, converted to Celsius otherwise, then rounded. For example, 50.4 gives 50 in
     * Fahrenheit, or 10 in Celsius.
     */
    private static long temperature(Context context, double fahrenheit) {
        return Math.round(WeatherUtils.isFahrenheit(context) ? fahrenheit : WeatherUtils.fahrenheitToCelsius(fahrenheit));
    }
}
