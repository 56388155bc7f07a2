/*
 * Binds weather forecast data to the rows of an Android list, showing hourly or daily entries
 * depending on the list type given to the constructor. getCount and getItem use the days list when
 * that type matches the day tag, and the hours list otherwise. getView inflates a row layout,
 * caches its children in a ViewHolder, and fills them from a DataHour or DataDay item, converting
 * temperature and precipitation units according to the stored flag and a saved preference. After
 * each bind, a posted check shows a detail link if any text is cut off. Tapping that link opens
 * one lazily created WeatherDetailDialog, and hour rows take their moon phase from the days list
 * through getMoonPhase.
 */
package com.evlavan.live.weather.forecast.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.fragments.WeatherDetailDialog;
import com.evlavan.live.weather.forecast.helper.ConfigChangeHandler;
import com.evlavan.live.weather.forecast.helper.DateFormatter;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.models.Precipitation;
import com.evlavan.live.weather.forecast.models.weather.DataDay;
import com.evlavan.live.weather.forecast.models.weather.DataHour;
import com.evlavan.live.weather.forecast.weather.AppState;
import com.utility.SharedPreference;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Rows read the lists, flags and offsets held here each time they are bound, and the views inside
 * each row's ViewHolder are the only thing kept per row.
 */
public class WeatherDetailsAdapter extends BaseAdapter {

    private Context context;
    /**
     * Elements are cast to DataHour in hour mode. The constructor stores the caller's list object
     * itself rather than a copy, so later changes to it show up in getCount and getView.
     */
    private ArrayList<Object> hours;
    /**
     * Cast to DataDay both for day rows and, in hour mode, by getMoonPhase. getMoonPhase tolerates
     * a null list, but day mode calls size on it directly.
     */
    private ArrayList<Object>  days;
    /**
     * Compared with AppState.dayFragmentTag and hourFragmentTag. getCount and getItem treat any
     * value other than the day tag as hours.
     */
    private String listType;
    /**
     * When true, item temperatures are shown unchanged with an F unit. When false, each one first
     * passes through WeatherUtils.fahrenheitToCelsius, so item values are taken to be Fahrenheit.
     */
    private boolean useFahrenheit;
    /**
     * Picks the hour row pattern: HH:mm (for example 14:05) when false, and hh:mm a (02:05 plus an
     * AM/PM marker) when true.
     */
    private boolean use12HourClock;
    /**
     * Created on the first detail tap and reused for every later tap.
     */
    private WeatherDetailDialog detailDialog;

    /**
     * Passed with each millisecond timestamp to DateFormatter, so times and dates are rendered at
     * this offset.
     */
    private int timeOffset = 0;
    /**
     * Hour rows parse this with Double.parseDouble, so it must stay a numeric string. Hour rows
     * show it when no day of the days list holds the hour, while day rows use their own item's.
     */
    private String moonPhase = "0";
    /**
     * Used for the weekday label of day rows and handed on to the detail dialog; hour rows format
     * their times with timeOffset instead.
     */
    private String timeZone = "";

    public WeatherDetailsAdapter(Context context, ArrayList<Object> hours, ArrayList<Object> days, String timeZone,
                                 int timeOffset, String listType, boolean useFahrenheit, boolean use12HourClock) {
        this.context = context;
        this.hours = hours;
        this.days = days;
        this.timeOffset = timeOffset;
        this.timeZone = timeZone;
        this.listType = listType;
        this.useFahrenheit = useFahrenheit;
        this.use12HourClock = use12HourClock;
    }

    /**
     * Affects only rows bound after the call; rows already on screen keep their text until they
     * are rebound.
     */
    public void setMoonPhase(String moonPhase) {
        this.moonPhase = moonPhase;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports type 0, so all rows go through getView's inflate-and-fill branch
        // and recycled row views are interchangeable.
        return 0;
    }

    @Override
    public int getCount() {
        // Any list type other than the day tag counts the hours list.
        if (listType.equals(AppState.dayFragmentTag)) {
            return days.size();
        } else {
            return hours.size();
        }
    }

    @Override
    public Object getItem(int index) {
        if (listType.equals(AppState.dayFragmentTag)) {
            return days.get(index);
        } else {
            return hours.get(index);
        }
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    /**
     * Stored as the row view's tag when the row is inflated, so a recycled convertView gives back
     * its looked-up children without repeating the findViewById calls.
     */
    public class ViewHolder {
        ImageView weatherIcon;
        ImageView backgroundImage;
        TextView temperatureText;
        TextView minTemperatureText;
        TextView maxTemperatureText;
        TextView windDirectionText;
        TextView dayText;
        TextView summaryText;
        TextView temperatureUnit;
        TextView hourText;
        TextView dateText;
        TextView humidityText;
        TextView rainChanceText;
        TextView precipitationText;
        TextView windSpeedText;
        TextView windChillText;
        TextView dewPointText;
        TextView cloudCoverText;
        TextView ozoneText;
        TextView moonPhaseText;
        TextView pressureText;
        TextView uvIndexText;
        View blurImage;
        LinearLayout temperatureLayout;
        LinearLayout minMaxLayout;
        ViewGroup container;
        View detailLayout;
        View detailText;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (getItemViewType(index) == 1) {
            if (view == null) {
                holder = new ViewHolder();
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.container.setBackgroundDrawable(null);
        } else {
            if (view == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Passing the parent with attachToRoot false lets the layout params resolve
                // against the list while leaving it to the AdapterView to add the row.
                view = inflater.inflate(R.layout.item_list_details_wethear, parent, false);
                holder.hourText = view.findViewById(R.id.tvTimeHour);
                holder.dateText = view.findViewById(R.id.tvDateHourly);
                holder.humidityText = view.findViewById(R.id.tvHumidity);
                holder.rainChanceText = view.findViewById(R.id.tv_chance_of_rain);
                holder.precipitationText = view.findViewById(R.id.tvPrecipitation);
                holder.windSpeedText = view.findViewById(R.id.tvWidSpeed);
                holder.windChillText = view.findViewById(R.id.tvWillChill);
                holder.dewPointText = view.findViewById(R.id.tvDewPoint);
                holder.cloudCoverText = view.findViewById(R.id.tvCloudCover);
                holder.ozoneText = view.findViewById(R.id.tv_ozone);
                holder.pressureText = view.findViewById(R.id.tvPressure);
                holder.weatherIcon = view.findViewById(R.id.ivWeather);
                holder.temperatureText = view.findViewById(R.id.tvTemperature);
                holder.minTemperatureText = view.findViewById(R.id.tvMinTemperature);
                holder.maxTemperatureText = view.findViewById(R.id.tvMaxTemperature);
                holder.windDirectionText = view.findViewById(R.id.tvWindDrect);
                holder.dayText = view.findViewById(R.id.tvDay);
                holder.summaryText = view.findViewById(R.id.tv_summary_item);
                holder.temperatureUnit = view.findViewById(R.id.tvTypeTemperature);
                holder.temperatureLayout = view.findViewById(R.id.llTemperature);
                holder.minMaxLayout = view.findViewById(R.id.llMinMaxTemperature);
                holder.uvIndexText = view.findViewById(R.id.tv_uv_index);
                holder.moonPhaseText = view.findViewById(R.id.tv_moon_phases);
                holder.backgroundImage = view.findViewById(R.id.img_background);
                holder.blurImage = view.findViewById(R.id.img_blur);
                holder.detailLayout = view.findViewById(R.id.ll_detail_weather_item);
                holder.detailText = view.findViewById(R.id.tv_detail_weather_item);
                view.setTag(holder);
            } else
                holder = (ViewHolder) view.getTag();
            // These visibilities are reset on every bind because a recycled row may still carry
            // the state set for a previous position.
            holder.blurImage.setVisibility(View.GONE);
            holder.detailLayout.setVisibility(View.GONE);
            holder.dateText.setVisibility(View.VISIBLE);
            int iconRes;
            // The pattern keeps at least one integer digit and at most three decimals and drops
            // trailing zeros, so 0.12345 becomes 0.123 and 2.0 becomes 2.
            DecimalFormat numberFormatter = new DecimalFormat("#0.###");
            // Set again on every bind so that a recycled row's link opens the item at its current
            // index, not the index the row was created for.
            holder.detailText.setOnClickListener(v -> onDetailClick(index, v));
            // Each label starts with its string resource and a space. The value is appended in a
            // branch below, and the final trim removes the trailing space if no value was added.
            StringBuilder windDirectionText = new StringBuilder();
            windDirectionText.append(context.getString(R.string.details_weather_wind_direct)).append(" ");
            StringBuilder rainChanceText = new StringBuilder();
            rainChanceText.append(context.getString(R.string.lbl_rain_probability)).append(" ");
            StringBuilder moonPhaseText = new StringBuilder();
            moonPhaseText.append(context.getString(R.string.lbl_moon_phases)).append(" ");
            // The summary line is shown only when the language code starts with en or vi.
            if (ConfigChangeHandler.getLanguageCode(context).startsWith("en")
                    || ConfigChangeHandler.getLanguageCode(context).startsWith("vi")) {
                holder.summaryText.setVisibility(View.VISIBLE);
            } else {
                holder.summaryText.setVisibility(View.GONE);
            }
            if (listType.equals(AppState.hourFragmentTag)) {
                DataHour hourItem = (DataHour) hours.get(index);
                holder.dayText.setVisibility(View.GONE);
                holder.temperatureLayout.setVisibility(View.VISIBLE);
                holder.minMaxLayout.setVisibility(View.GONE);
                rainChanceText.append("(").append(WeatherUtils.getPrecipTypeName(context, hourItem.getPrecipType()))
                        .append(")");
                try {
                    // The probability is a fraction held as a string; multiplying by 100 and
                    // casting truncates it, so 0.376 shows as 37. A null value counts as 0, and an
                    // unparseable string reaches the catch, which appends 0.
                    rainChanceText.append(" ")
                            .append((int) (Float.parseFloat(hourItem.getPrecipProbability() == null ? "0" :
                                    hourItem.getPrecipProbability()) * 100));
                } catch (NumberFormatException ex) {
                    rainChanceText.append(" 0");
                }
                rainChanceText.append("%");
                holder.summaryText.setText(WeatherUtils.translateSummary(hourItem.getSummary(), context));
                if (useFahrenheit) {
                    holder.dewPointText.setText(String.valueOf(Math.round(hourItem.getDewPoint())));
                    holder.temperatureText.setText(String.valueOf(Math.round(hourItem.getTemperature())));
                    holder.temperatureUnit.setText("F");
                    holder.windChillText.setText(String.valueOf(Math.round(hourItem.getApparentTemperature())));
                } else {
                    holder.dewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hourItem.getDewPoint()))));
                    holder.temperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hourItem.getTemperature()))));
                    holder.temperatureUnit.setText("C");
                    holder.windChillText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hourItem.getApparentTemperature()))));
                }
                // The preference defaults to mm. In that case the intensity goes through
                // toMillimeters; otherwise the raw value is labelled with the inch unit, so item
                // intensities are held in inches.
                if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString()))
                    holder.precipitationText.setText(String.valueOf(
                            numberFormatter.format(WeatherUtils.toMillimeters(hourItem.getPrecipIntensity()))
                                    + " " + context.getString(R.string.unit_mm)
                    ));
                else
                    holder.precipitationText.setText(
                            numberFormatter.format(hourItem.getPrecipIntensity())
                                    + " " + context.getString(R.string.unit_in)
                    );
                String windSpeed = context.getString(R.string.details_weather_wind_speed);
                String speedUnit = WeatherUtils.formatWindSpeed(context, hourItem.getWindSpeed());
                holder.windSpeedText.setText(windSpeed + " " + speedUnit);
                holder.pressureText.setText(WeatherUtils.formatPressure(context, hourItem.getPressure()));
                double uv = hourItem.getUvIndex();
                // The int cast drops the fraction, so 5.7 shows as 5, while the level name is
                // computed from the unrounded value.
                String uvText = (int) uv + " (" + WeatherUtils.getUvIndexLevel(context, hourItem.getUvIndex()) + ")";
                holder.uvIndexText.setText(uvText);
                if (!use12HourClock) {
                    // getTime is in seconds; multiplying by 1000L gives milliseconds using long
                    // arithmetic.
                    holder.hourText.setText(DateFormatter.formatDateAtOffset(hourItem.getTime() * 1000L, timeOffset, "HH:mm"));
                } else {
                    holder.hourText.setText(DateFormatter.formatDateAtOffset(hourItem.getTime() * 1000L, timeOffset, "hh:mm a"));
                }
                holder.dateText.setText(DateFormatter.formatDateForUser(context, hourItem.getTime() * 1000L, timeOffset));
                // Cloud cover and humidity are fractions rounded to whole percents, so 0.456
                // becomes 46 %.
                holder.cloudCoverText.setText(Math.round(hourItem.getCloudCover() * 100.0) + " %");
                holder.humidityText.setText(Math.round(hourItem.getHumidity() * 100.0) + " %");
                holder.ozoneText.setText(hourItem.getOzone() + " " + context.getString(R.string.unit_dobson));
                iconRes = WeatherUtils.getWeatherIcon(hourItem.getSummary(), hourItem.getIcon(), true);
                windDirectionText.append(WeatherUtils.getWindDirection(hourItem.getWindBearing(), context));
                // Double.parseDouble throws on a non-numeric phase and nothing here catches it, so
                // both the days' phases and the fallback field must be numeric strings.
                moonPhaseText.append(WeatherUtils.getMoonPhaseName(Double.parseDouble(getMoonPhase(hourItem)), context));
            } else {
                // Rows whose list type is neither tag keep this icon; the day branch below
                // replaces it when the type is the day tag.
                iconRes = R.drawable.ic_cloudy_max;
            }
            if (listType.equals(AppState.dayFragmentTag)) {
                DataDay dayItem = (DataDay) days.get(index);
                holder.dayText.setVisibility(View.VISIBLE);
                holder.temperatureLayout.setVisibility(View.GONE);
                holder.minMaxLayout.setVisibility(View.VISIBLE);

                rainChanceText.append("(").append(WeatherUtils.getPrecipTypeName(context, dayItem.getPrecipType()))
                        .append(")");
                try {
                    rainChanceText.append(" ")
                            .append((int) (Float.parseFloat(dayItem.getPrecipProbability() == null ? "0" :
                                    dayItem.getPrecipProbability()) * 100));
                } catch (NumberFormatException ex) {
                    rainChanceText.append(" 0");
                }
                rainChanceText.append("%");
                holder.summaryText.setText(WeatherUtils.translateSummary(dayItem.getSummary(), context));

                if (useFahrenheit) {
                    // Day rows fill the wind chill slot with the day's maximum apparent
                    // temperature.
                    holder.windChillText.setText(String.valueOf(Math.round(dayItem.getApparentTemperatureMax())));
                    holder.dewPointText.setText(String.valueOf(Math.round(dayItem.getDewPoint())));
                    holder.maxTemperatureText.setText(String.valueOf(Math.round(dayItem.getTemperatureMax())));
                    holder.minTemperatureText.setText(String.valueOf(Math.round(dayItem.getTemperatureMin())));
                } else {
                    holder.windChillText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dayItem.getApparentTemperatureMax()))));
                    holder.dewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dayItem.getDewPoint()))));
                    holder.maxTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dayItem.getTemperatureMax()))));
                    holder.minTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dayItem.getTemperatureMin()))));
                }
                if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString()))
                    holder.precipitationText.setText(String.valueOf(
                            numberFormatter.format(WeatherUtils.toMillimeters(dayItem.getPrecipIntensity()))
                                    + " " + context.getString(R.string.unit_mm)
                    ));
                else
                    holder.precipitationText.setText(
                            numberFormatter.format(dayItem.getPrecipIntensity())
                                    + " " + context.getString(R.string.unit_in));

                String wind = context.getString(R.string.details_weather_wind_speed);
                String windUnit = WeatherUtils.formatWindSpeed(context, dayItem.getWindSpeed());
                holder.windSpeedText.setText(wind + " " + windUnit);
                holder.pressureText.setText(WeatherUtils.formatPressure(context, dayItem.getPressure()));
                double uv = dayItem.getUvIndex();
                String uvText = (int) uv + " (" + WeatherUtils.getUvIndexLevel(context, dayItem.getUvIndex()) + ")";
                holder.uvIndexText.setText(uvText);
                holder.cloudCoverText.setText(Math.round(dayItem.getCloudCover() * 100.0) + " %");
                // Day rows put the weekday, formatted with timeZone, in the date slot and the
                // user-formatted date in the hour slot. The day text is blanked, and the single
                // temperature is hidden in favour of the min/max pair.
                String weekDay = WeatherUtils.formatDayDate(dayItem.getTime(), timeZone, context);
                holder.dayText.setText("");
                holder.dateText.setText(weekDay);
                holder.hourText.setText(DateFormatter.formatDateForUser(context, dayItem.getTime() * 1000L, timeOffset));
                holder.humidityText.setText(Math.round(dayItem.getHumidity() * 100.0) + " %");
                holder.temperatureText.setVisibility(View.GONE);
                holder.ozoneText.setText(dayItem.getOzone() + " " + context.getString(R.string.unit_dobson));
                iconRes = WeatherUtils.getWeatherIcon(dayItem.getSummary(), dayItem.getIcon(), true);
                windDirectionText.append(WeatherUtils.getWindDirection(dayItem.getWindBearing(), context));
                moonPhaseText.append(WeatherUtils.getMoonPhaseName(Double.parseDouble(dayItem.getMoonPhase()), context));
            }
            holder.weatherIcon.setImageResource(iconRes);
            holder.windDirectionText.setText(windDirectionText.toString().trim());
            holder.rainChanceText.setText(rainChanceText.toString().trim());
            holder.moonPhaseText.setText(moonPhaseText.toString().trim());
        }
        // Runs for every bound row, so a recycled row's detail link is hidden before truncation is
        // measured again.
        bindDetailVisibility(holder);
        return view;
    }

    private void onDetailClick(int index, View v) {
        // One dialog instance serves every tap on this adapter.
        if (detailDialog == null)
            detailDialog = new WeatherDetailDialog();
        DataDay day = null;
        DataHour hour = null;
        if (listType.equals(AppState.hourFragmentTag)) {
            hour = (DataHour) hours.get(index);
        } else if (listType.equals(AppState.dayFragmentTag)) {
            day = (DataDay) days.get(index);
        }
        // With the hour tag only hour is set, and with the day tag only day is set. Hour items
        // pass the phase found by getMoonPhase; every other case passes the moonPhase field.
        detailDialog.showWeatherItemDialog(context, day, hour, timeOffset, timeZone, hour != null ? getMoonPhase(hour) : moonPhase);
    }

    // The moon phase of the day (from the days list) that holds the hour, else moonPhase.
    private String getMoonPhase(DataHour hour) {
        // A later matching day overwrites an earlier one. With days in ascending time order, the
        // result is the latest day starting at or before the hour: days at 0 and 86400 with an
        // hour at 90000 give the second day's phase. Days without a phase are skipped.
        String phase = moonPhase;
        if (days != null) {
            for (Object day : days) {
                if (((DataDay) day).getTime() <= hour.getTime() && ((DataDay) day).getMoonPhase() != null) {
                    phase = ((DataDay) day).getMoonPhase();
                }
            }
        }
        return phase;
    }

    public void bindDetailVisibility(ViewHolder holder) {
        // A null holder is ignored.
        if(holder == null) return;
        holder.detailLayout.setVisibility(View.GONE);
        // new Handler() uses the calling thread's Looper, here the UI thread running getView.
        // Posting defers the check until the current bind returns, which gives layout a chance to
        // measure the texts before truncation is tested.
        new Handler().post(() -> showDetailIfTruncated(holder));
    }

    // Shows the detail link once the texts are laid out, if any of them is cut off
    private static void showDetailIfTruncated(ViewHolder holder) {
        // All thirteen texts are checked with no early exit, and one truncated text is enough. The
        // link is only ever shown here, never hidden, because bindDetailVisibility hides it first.
        boolean truncated = false;
        if(WeatherUtils.isTextTruncated(holder.humidityText)) truncated = true;
        if(WeatherUtils.isTextTruncated(holder.rainChanceText)) truncated = true;
        if(WeatherUtils.isTextTruncated(holder.precipitationText)) truncated = true;
        if(WeatherUtils.isTextTruncated(holder.windSpeedText)) truncated = true;
        if(WeatherUtils.isTextTruncated(holder.windChillText)) truncated = true;
        if(WeatherUtils.isTextTruncated(holder.dewPointText)) truncated = true;
        if(WeatherUtils.isTextTruncated(holder.cloudCoverText)) truncated = true;
        if(WeatherUtils.isTextTruncated(holder.pressureText)) truncated = true;
        if(WeatherUtils.isTextTruncated(holder.ozoneText)) truncated = true;
        if(WeatherUtils.isTextTruncated(holder.summaryText)) truncated = true;
        if(WeatherUtils.isTextTruncated(holder.uvIndexText)) truncated = true;
        if(WeatherUtils.isTextTruncated(holder.moonPhaseText)) truncated = true;
        if(WeatherUtils.isTextTruncated(holder.windDirectionText)) truncated = true;
        if(truncated) holder.detailLayout.setVisibility(View.VISIBLE);
    }
}
