/*
 * Chooses which saved address each widget shows and lets the user step forward or back through the
 * address list with wrap-around. Each choice is stored through WidgetHelper.saveWidgetAddress as
 * an id and position, and then an APPWIDGET_UPDATE broadcast makes every instance of the widget
 * class redraw. The class has no fields; all state lives in the preferences that WidgetHelper
 * reads and writes, and in ApplicationModules' address list and weather data.
 */
package com.evlavan.live.weather.forecast.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.evlavan.live.weather.forecast.database.ApplicationModules;
import com.evlavan.live.weather.forecast.models.Location.Address;
import com.evlavan.live.weather.forecast.models.weather.WeatherEntity;
import com.utility.DebugLog;

import java.util.List;

public class WidgetNavigator {
    /**
     * Uses the same ApplicationModules.getAddressId key that is saved for widgets, so the stored
     * id and the weather lookup match.
     */
    public WeatherEntity getWeather(Context context, Address address){
        String addressId = ApplicationModules.getAddressId(address);
        return ApplicationModules.getInstants().getWeatherData(context, addressId);
    }

    /**
     * Clamps the position into 0..size-1 and saves the clamped value, so later stepping starts
     * from a valid index. With three addresses, 5 becomes 2 and -1 becomes 0. On an empty list it
     * stores "" and 0 and returns null, which callers must handle.
     */
    public Address selectAddress(Context context, int addressPosition, int appWidgetId){
        List<Address> addressList = ApplicationModules.getAddressList(context);
        Address currentAddress = null;
        if (!addressList.isEmpty()) {
            if(addressPosition < 0){
                addressPosition = 0;
            }

            if(addressPosition >= addressList.size()){
                addressPosition = addressList.size() - 1;
            }

            currentAddress = addressList.get(addressPosition);
            String addressId = ApplicationModules.getAddressId(currentAddress);
            // then save the selected address id
            WidgetHelper.saveWidgetAddress(context, appWidgetId, addressId, addressPosition);
        }
        else {
            // Clear the saved address id
            WidgetHelper.saveWidgetAddress(context, appWidgetId, "", 0);
        }

        return currentAddress;
    }

    /**
     * Select next address
     */
    public void showNextAddress(Context context, int appWidgetId, Class widgetClass) {
        List<Address> addressList = ApplicationModules.getAddressList(context);
        int addressPosition = WidgetHelper.getWidgetAddressPosition(context, appWidgetId);
        DebugLog.loge("[" + appWidgetId + "]: " + addressPosition);

        if (!addressList.isEmpty()) {
            // prevent overflow
            if(addressPosition >= addressList.size() - 1){
                Address nextAddress = addressList.get(0);
                WidgetHelper.saveWidgetAddress(context, appWidgetId, ApplicationModules.getAddressId(nextAddress), 0);
            }
            else {
                Address nextAddress = addressList.get(addressPosition + 1);
                WidgetHelper.saveWidgetAddress(context, appWidgetId, ApplicationModules.getAddressId(nextAddress), addressPosition + 1);
            }
        }
        // Update
        updateWidgets(context, widgetClass);
        DebugLog.loge("-> [" + appWidgetId + "]: " + WidgetHelper.getWidgetAddressPosition(context, appWidgetId));
    }

    /**
     * Select previous address
     */
    public void showPreviousAddress(Context context, int appWidgetId, Class widgetClass) {
        List<Address> addressList = ApplicationModules.getAddressList(context);
        int addressPosition = WidgetHelper.getWidgetAddressPosition(context, appWidgetId);
        DebugLog.loge("[" + appWidgetId + "]: " + addressPosition);

        if (!addressList.isEmpty()) {
            // prevent overflow
            if(addressPosition <= 0 || addressPosition > (addressList.size() - 1)) {
                Address previousAddress = addressList.get(addressList.size() - 1);
                WidgetHelper.saveWidgetAddress(context, appWidgetId, ApplicationModules.getAddressId(previousAddress), addressList.size() - 1);
            }
            else {
                Address previousAddress = addressList.get(addressPosition - 1);
                WidgetHelper.saveWidgetAddress(context, appWidgetId, ApplicationModules.getAddressId(previousAddress), addressPosition - 1);
            }
        }
        // Update
        updateWidgets(context, widgetClass);
        DebugLog.loge("-> [" + appWidgetId + "]: " + WidgetHelper.getWidgetAddressPosition(context, appWidgetId));
    }

    /**
     * The explicit intent targets widgetClass and carries all of its placed ids, so only that
     * provider refreshes, with every instance at once.
     */
    public void updateWidgets(Context context, Class widgetClass){
        Intent intent = new Intent(context, widgetClass);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        ComponentName componentName = new ComponentName(context, widgetClass);
        int[] weatherWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(componentName);
        // With no placed instances, no broadcast is sent.
        if(weatherWidgetIds != null && weatherWidgetIds.length > 0) {
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, weatherWidgetIds);
            context.sendBroadcast(intent);
        }
    }
}
