/*
 * Builds the columns of the daily strip from a list of DataDay values. Each bind formats the day's
 * Unix time twice, once as a short weekday and once as day/month, in the given time zone, and
 * picks the icon through WeatherUtils. Clicks on either the column or its weekday label go through
 * onDayClick, which reads the holder's position at click time and passes the label view to the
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
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.models.weather.DataDay;
import com.evlavan.live.weather.forecast.weather.listener.ItemSelectListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The home page's horizontal daily strip: one column per day with the weekday and date in the
 * place's time zone and the icon. A tap on a day reports its day label (tv_day_of_week) and
 * position to the listener.
 */
public class DailyAdapter extends RecyclerView.Adapter<DailyAdapter.DayViewHolder> {

    private final Context context;
    private final ArrayList<DataDay> days;
    private final String timezone;
    private final ItemSelectListener listener;

    public DailyAdapter(Context context, ArrayList<DataDay> days, String timezone, ItemSelectListener listener) {
        this.context = context;
        // A null list is replaced by an empty one, so getItemCount and binding never meet null.
        this.days = days == null ? new ArrayList<DataDay>() : days;
        this.timezone = timezone;
        this.listener = listener;
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DayViewHolder(LayoutInflater.from(context).inflate(R.layout.item_daily_home, parent, false));
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, int position) {
        DataDay day = days.get(position);
        // Times are Unix seconds, so they are multiplied by 1000 as a long to give the
        // milliseconds Date expects.
        Date date = new Date(day.getTime() * 1000L);
        holder.dayOfWeekText.setText(format("EEE", date));
        holder.dateText.setText(format("dd/MM", date));
        holder.iconImage.setImageResource(WeatherUtils.getWeatherIcon(day.getSummary(), day.getIcon(), false));
        holder.itemView.setOnClickListener(v -> onDayClick(holder));
        holder.dayOfWeekText.setOnClickListener(v -> onDayClick(holder));
    }

    private void onDayClick(DayViewHolder holder) {
        // The position is read at click time, not captured at bind time, so it stays right after
        // the list moves. NO_POSITION means the holder is no longer bound, and such a click is
        // ignored.
        if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            // The weekday label is always passed as the view, even when the click landed elsewhere
            // in the column.
            listener.onItemSelected(holder.dayOfWeekText, holder.getAdapterPosition(), false);
        }
    }

    private String format(String pattern, Date date) {
        // A new formatter per call uses the device locale for weekday names. Without a time zone
        // it keeps the device zone, and an unknown zone ID makes TimeZone fall back to GMT.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        if (timezone != null) {
            dateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
        }
        return dateFormat.format(date);
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    public class DayViewHolder extends RecyclerView.ViewHolder {
        TextView dayOfWeekText;
        TextView dateText;
        ImageView iconImage;

        public DayViewHolder(View view) {
            super(view);
            dayOfWeekText = view.findViewById(R.id.tv_day_of_week);
            dateText = view.findViewById(R.id.tv_day_date);
            iconImage = view.findViewById(R.id.iv_day_icon);
        }
    }
}
