/*
 * Builds the columns of the hourly strip from a list of DataHour values. Each bind turns the
 * hour's Unix time into local time with DateFormatter at the given offset, in a 12 h or 24 h
 * pattern. The bind shows the icon from WeatherUtils, and the temperature as a rounded whole
 * number with a degree sign. Tapping a column reports the holder's current adapter position to the
 * ItemSelectListener.
 */
package com.evlavan.live.weather.forecast.chart;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.helper.DateFormatter;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.models.weather.DataHour;
import com.evlavan.live.weather.forecast.weather.listener.ItemSelectListener;
import com.evlavan.live.weather.forecast.weather.listener.ToggleListener;

import java.util.ArrayList;

/**
 * The home page's horizontal hourly strip: one column per hour with the local time (at the place's
 * offset, 12 or 24 h), the icon and the temperature (model values in Fahrenheit, converted for C).
 * A tap on an hour goes to the ItemSelectListener; the strip has no view that toggles.
 */
public class HourlyAdapter extends RecyclerView.Adapter<HourlyAdapter.HourViewHolder> {

    private final Context context;
    private final ArrayList<DataHour> hours;
    private final int timeOffset;
    private final boolean isFahrenheit;
    private final boolean is12h;
    private final ItemSelectListener itemSelectListener;

    public HourlyAdapter(Context context, ArrayList<DataHour> hours, int timeOffset, boolean isFahrenheit, boolean is12h,
                         ItemSelectListener itemSelectListener, ToggleListener toggleListener) {
        this.context = context;
        // A null list becomes an empty one, so the strip simply shows no hours.
        this.hours = hours == null ? new ArrayList<DataHour>() : hours;
        this.timeOffset = timeOffset;
        this.isFahrenheit = isFahrenheit;
        this.is12h = is12h;
        this.itemSelectListener = itemSelectListener;
    }

    @Override
    public HourViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HourViewHolder(LayoutInflater.from(context).inflate(R.layout.item_hourly_home, parent, false));
    }

    @Override
    public void onBindViewHolder(HourViewHolder holder, int position) {
        DataHour hour = hours.get(position);
        // Seconds become milliseconds before formatting. For example, 13:05 local time shows as
        // "01:05 PM" with the 12 h pattern and "13:05" with the 24 h one.
        holder.timeText.setText(DateFormatter.formatDateAtOffset(hour.getTime() * 1000L, timeOffset, is12h ? "hh:mm a" : "HH:mm"));
        // Hour temperatures are Fahrenheit in the model, so only the Celsius setting converts. For
        // example, 50 °F becomes 10 °C.
        double temperature = isFahrenheit ? hour.getTemperature() : WeatherUtils.fahrenheitToCelsius(hour.getTemperature());
        // Math.round rounds half up, so 33.1 °F in Celsius (about 0.61) shows as "1°", and 10.5
        // shows as "11°".
        holder.temperatureText.setText(Math.round(temperature) + "\u00b0");
        holder.iconImage.setImageResource(WeatherUtils.getWeatherIcon(hour.getSummary(), hour.getIcon(), false));
        holder.itemView.setOnClickListener(v -> {
            if (itemSelectListener != null) {
                // The position is read when the tap happens, so it matches the hour now in that
                // column.
                itemSelectListener.onItemSelected(v, holder.getAdapterPosition(), false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    public class HourViewHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        ImageView iconImage;
        TextView temperatureText;

        public HourViewHolder(View view) {
            super(view);
            timeText = view.findViewById(R.id.tv_hour_time);
            iconImage = view.findViewById(R.id.iv_hour_icon);
            temperatureText = view.findViewById(R.id.tv_hour_temperature);
        }
    }
}
