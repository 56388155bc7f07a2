/*
 * Keeps the weather widgets' per-widget state in three places: static in-memory maps from widget
 * id to address id and from address id to last refresh time, one shared-preferences JSON string
 * mapping each widget id to its chosen address id and list position, and a large-resolution flag.
 * Callers throttle fetches by asking isRefreshDue and then calling markRefreshed. It also
 * registers the clock and power-save receivers at runtime, holding each instance for the matching
 * unregister call, and schedules the two periodic android-job jobs tagged by WidgetJob. The
 * in-memory maps are lost with the process, while the JSON entry survives.
 */
package com.evlavan.live.weather.forecast.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.evernote.android.job.JobRequest;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.receiver.ClockReceiver;
import com.evlavan.live.weather.forecast.receiver.PowerSaveModeReceiver;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class WidgetHelper  {
    /**
     * Held in memory only and separate from the JSON saved by saveWidgetAddress, so it starts
     * empty in each new process.
     */
    private static Map<Integer, String> widgetAddressIds = new HashMap<>();

    /**
     * Keyed by address id, not widget id, so widgets showing the same address share one throttle;
     * after a process restart every address counts as due.
     */
    private static Map<String, Long> lastRefreshTimes = new HashMap<>();

    public static List<String> dailyWidgetIds = new ArrayList<>();
    public static List<String> hourlyWidgetIds = new ArrayList<>();

    // The registered receivers, kept so that unregistering removes these same instances.
    private static ClockReceiver clockReceiver;
    private static PowerSaveModeReceiver powerSaveReceiver;

    /**
     * False both for a widget with no entry and for one mapped to an empty id.
     */
    public static boolean hasWidgetAddress(int widgetId){
        return widgetAddressIds.containsKey(widgetId) && !widgetAddressIds.get(widgetId).isEmpty();
    }

    /**
     * The break is needed as well as convenient: removing from the HashMap and then continuing
     * over its keySet would throw ConcurrentModificationException. As a result, only the first
     * matching widget is removed, in HashMap order, and other widgets mapped to the same address
     * keep it.
     */
    public static void removeWidgetAddress(String addressId){
        for(Object currentKey : widgetAddressIds.keySet()){
            if(widgetAddressIds.get(currentKey).equals(addressId)){
                widgetAddressIds.remove(currentKey);
                break;
            }
        }
    }

    /**
     * Replaces any address id already held for this widget.
     */
    public static void setWidgetAddress(int widgetId, String addressId){
        widgetAddressIds.put(widgetId, addressId);
    }

    /**
     * Returns true if the address was never refreshed or its last refresh is at least two minutes old.
     */
    public static boolean isRefreshDue(String addressId){
        if(lastRefreshTimes.containsKey(addressId)){
            long lastRefreshTime = lastRefreshTimes.get(addressId);
            // 120000 ms is two minutes; abs makes a clock moved backwards count like elapsed time.
            // Example: refreshed at 1,000,000, now 1,119,999 gives 119,999, not due; now 880,000
            // gives 120,000, due.
            return Math.abs(System.currentTimeMillis() - lastRefreshTime) >= 120000;
        }
        return true;
    }

    /**
     * Pair with isRefreshDue: without this call, every check stays due.
     */
    public static void markRefreshed(String addressId){
        lastRefreshTimes.put(addressId, System.currentTimeMillis());
    }

    /**
     * Dropping the entry makes the next isRefreshDue for this address return true at once.
     */
    public static void clearRefreshTime(String addressId){
        if(lastRefreshTimes.containsKey(addressId)){
            lastRefreshTimes.remove(addressId);
        }
    }

    /**
     * Read-modify-write of one JSON object such as {"12":{"address_id":"a","address_position":2}},
     * so other widgets' entries are kept. If the stored text cannot be parsed, the exception is
     * swallowed and nothing is saved.
     */
    public static void saveWidgetAddress(Context context, int appWidgetId, String addressId, int position){
        try {
            String value = SharedPreference.getString(context, "com.evlavan.live.weather.forecast.WIDGET_APP_IDS", "");
            // An empty preference means nothing has been saved yet; "{}" lets the first save
            // parse.
            if (value.isEmpty()) {
                value = "{}";
            }
            JSONObject widgetObject = new JSONObject(value);

            JSONObject addressIdObject = new JSONObject();
            addressIdObject.put("address_id", addressId);
            addressIdObject.put("address_position", position);

            String key = String.valueOf(appWidgetId);
            widgetObject.put(key, addressIdObject);
            SharedPreference.setString(context, "com.evlavan.live.weather.forecast.WIDGET_APP_IDS", widgetObject.toString());
        }catch (Exception ignored){}
    }

    /**
     * Returns "" when the widget has no entry, the JSON is unreadable, or the field is missing
     * (getJSONObject throws and the error is logged). An entry cleared by WidgetNavigator also
     * stores "", so callers cannot tell these cases apart.
     */
    public static String getWidgetAddressId(Context context, int appWidgetId){
        try{
            String value = SharedPreference.getString(context, "com.evlavan.live.weather.forecast.WIDGET_APP_IDS", "");
            if(value.isEmpty()){
                value = "{}";
            }

            JSONObject widgetObject = new JSONObject(value);
            String key = String.valueOf(appWidgetId);
            JSONObject addressIdObject = widgetObject.getJSONObject(key);
            return addressIdObject.getString("address_id");
        }catch (Exception e){
            DebugLog.loge(e);
        }
        return "";
    }

    /**
     * Returns -1 on any failure, without logging. WidgetNavigator treats -1 as "before the first":
     * next goes to index 0 and previous goes to the last index.
     */
    public static int getWidgetAddressPosition(Context context, int appWidgetId){
        try{
            String value = SharedPreference.getString(context, "com.evlavan.live.weather.forecast.WIDGET_APP_IDS", "");
            if(value.isEmpty()){
                value = "{}";
            }

            JSONObject widgetObject = new JSONObject(value);
            String key = String.valueOf(appWidgetId);
            JSONObject addressIdObject = widgetObject.getJSONObject(key);
            return addressIdObject.getInt("address_position");
        }catch (Exception ignored){}
        return -1;
    }

    public static void setLargeResolution(Context context, boolean value){
        SharedPreference.setBoolean(context, "com.evlavan.live.weather.forecastLARGE_RESOLUTION", value);
    }

    public static boolean isLargeResolution(Context context){
        // False until set.
        return SharedPreference.getBoolean(context, "com.evlavan.live.weather.forecastLARGE_RESOLUTION", false);
    }

    public static void registerClockReceiver(Context context) {
        try {
            IntentFilter clockFilter = new IntentFilter();
            clockFilter.addAction(Intent.ACTION_TIME_TICK);
            clockFilter.addAction(Intent.ACTION_TIME_CHANGED);
            clockFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            clockFilter.addAction(Intent.ACTION_DATE_CHANGED);
            clockFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
            // The assignment inside the argument runs before registerReceiver, so the field always
            // holds the instance unregisterClockReceiver will remove. ACTION_TIME_TICK is only
            // delivered to receivers registered at runtime, which is why this is not declared
            // statically.
            context.registerReceiver(clockReceiver = new ClockReceiver(), clockFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregisterClockReceiver(Context context) {
        try {
            // Unregistering a receiver that is not registered throws; the exception is caught and
            // printed, so repeated calls only log.
            context.unregisterReceiver(clockReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the power save mode receiver
     */
    public static void registerPowerSaveReceiver(Context context){
        try {
            IntentFilter powerSaveFilter = new IntentFilter();
            // Android sends this action only to receivers registered at runtime.
            powerSaveFilter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
            context.registerReceiver(powerSaveReceiver = new PowerSaveModeReceiver() , powerSaveFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregisterPowerSaveReceiver(Context context){
        try {
            context.unregisterReceiver(powerSaveReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the runtime receivers nothing else registers: the clock (minute tick, time, date,
     * zone and locale changes) and the power-save mode change.
     */
    public static void initialize(Context context) {
        // Each register call catches its own exceptions, so a failure in the first does not stop
        // the second.
        registerClockReceiver(context);
        registerPowerSaveReceiver(context);
    }

    /**
     * Redraws every placed widget once at process start; the jobs below keep them updated.
     */
    public static void scheduleUpdates(Context context) {
        // Schedules no job itself; scheduleUpdateJob and scheduleRefreshJob do that.
        WeatherUtils.updateWidgets(context);
    }

    /**
     * Every 15 minutes (android-job's shortest period) the widgets are redrawn; a stale forecast is
     * fetched as they draw.
     */
    public static void scheduleUpdateJob(Context context) {
        try {
            // setUpdateCurrent(true) cancels earlier jobs with the same tag, so calling this on
            // every start leaves one periodic job rather than piling them up.
            new JobRequest.Builder(WidgetJob.TAG_UPDATE)
                    .setPeriodic(TimeUnit.MINUTES.toMillis(15))
                    .setUpdateCurrent(true)
                    .build()
                    .schedule();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Every 30 minutes, with a network, the forecast of each widget's place is fetched.
     */
    public static void scheduleRefreshJob(Context context) {
        try {
            // CONNECTED holds the job back until a network is available; its 30-minute period is
            // twice that of the update job.
            new JobRequest.Builder(WidgetJob.TAG_REFRESH)
                    .setPeriodic(TimeUnit.MINUTES.toMillis(30))
                    .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                    .setUpdateCurrent(true)
                    .build()
                    .schedule();
        } catch (Exception e) {
            // Scheduling failures are only logged, so callers carry on without the job.
            DebugLog.loge(e);
        }
    }
}
