/*
 * Builds and shows three weather pop-up dialogs: current conditions, extra detail for the current
 * conditions, and one forecast day or hour. Each show method inflates its layout and looks up its
 * child widgets only on the first call, then keeps them in fields and refills them on every later
 * call. Temperatures arrive in Fahrenheit and are converted to Celsius unless isFahrenheit says
 * otherwise. Wind, pressure and precipitation are converted to the unit stored in
 * SharedPreference. Each call then creates a new Dialog around the reused view, stretches its
 * window to full width and points the close icon at that dialog.
 */
package com.evlavan.live.weather.forecast.fragments;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.helper.DateFormatter;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.database.PreferenceHelper;
import com.evlavan.live.weather.forecast.models.Precipitation;
import com.evlavan.live.weather.forecast.models.Pressure;
import com.evlavan.live.weather.forecast.models.WindSpeed;
import com.evlavan.live.weather.forecast.models.weather.Currently;
import com.evlavan.live.weather.forecast.models.weather.DataDay;
import com.evlavan.live.weather.forecast.models.weather.DataHour;
import com.evlavan.live.weather.forecast.models.weather.WeatherEntity;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.text.DecimalFormat;

/**
 * One instance holds three cached dialog views, so calling the same show method again reuses the
 * same widgets and overwrites their previous text.
 */
public class WeatherDetailDialog {
    /**
     * Widgets for the forecast item dialog. They are set in showWeatherItemDialog's first call and
     * are null until then.
     */
    ImageView itemWeatherIcon;
    TextView itemSummaryText;
    TextView hourlyDateText;
    /**
     * Widgets for the current conditions dialog, set in showCurrentlyDialog.
     */
    private TextView dateText;
    TextView itemTemperatureText;
    private TextView hourText;
    private TextView maxTemperatureText;
    private TextView minTemperatureText;
    private TextView rainProbabilityText;
    View itemCloseIcon;
    TextView itemMaxTemperatureText;
    TextView itemMinTemperatureText;
    TextView itemTemperatureUnitText;
    LinearLayout temperatureLayout;
    LinearLayout minMaxTemperatureLayout;
    private TextView temperatureText;
    private TextView temperatureUnitText;
    private TextView summaryText;
    private ImageView summaryIcon;

    TextView itemPressureText;
    /**
     * Widgets for the weather detail dialog, set in showWeatherDetailDialog.
     */
    private TextView sunriseText;
    private TextView apparentTemperatureText;
    private TextView windText;
    TextView ozoneText;
    TextView itemUvIndexText;
    TextView itemApparentTemperatureText;
    private TextView humidityText;
    TextView itemChanceOfRainText;
    TextView itemMoonPhaseText;
    TextView itemHumidityText;
    private TextView cloudCoverText;
    TextView itemCloudCoverText;
    private TextView moonPhaseText;
    TextView windSpeedText;
    private TextView precipitationText;
    TextView itemPrecipitationText;
    private TextView chanceOfRainText;
    TextView dayText;
    private TextView uvIndexText;
    TextView windDirectionText;
    private TextView sunsetText;
    private TextView dewPointText;
    TextView itemDewPointText;
    private TextView pressureText;
    TextView timeText;
    private ImageView closeIcon;
    private ImageView detailCloseIcon;
    private View containerView;
    private ImageView moonPhaseIcon;
    private ImageView weatherIcon;

    /**
     * Root views of the three layouts. Each stays null until its show method first runs. It is
     * inflated with that first call's Context and reused with any Context passed later.
     */
    private View currentlyView;
    private View weatherDetailView;
    private View itemView;

    /**
     * Shows current temperature, daily min and max, chance of rain, wind and summary. timeOffset
     * is handed to DateFormatter for both the date and the clock time. daily supplies only the min
     * and max temperatures.
     */
    public void showCurrentlyDialog(final Context context, Currently currently, int timeOffset, DataDay daily) {
        // Inflation and the findViewById lookups happen once. Passing a null root means the layout
        // is not attached to any parent at this point.
        if (currentlyView == null) {
            currentlyView = LayoutInflater.from(context).inflate(R.layout.dialog_detail_currently, null);
            dateText = (TextView) currentlyView.findViewById(R.id.tvDate);
            hourText = (TextView) currentlyView.findViewById(R.id.tvHour);
            temperatureText = (TextView) currentlyView.findViewById(R.id.tvTemperature);
            temperatureUnitText = (TextView) currentlyView.findViewById(R.id.tvTypeTemperature);
            maxTemperatureText = (TextView) currentlyView.findViewById(R.id.tvMaxTemperature);
            minTemperatureText = (TextView) currentlyView.findViewById(R.id.tvMinTemperature);
            rainProbabilityText = (TextView)  currentlyView.findViewById(R.id.tv_rain_probability);
            windText = (TextView) currentlyView.findViewById(R.id.tvWind);
            summaryText = (TextView) currentlyView.findViewById(R.id.tvSummary);
            summaryIcon = (ImageView) currentlyView.findViewById(R.id.iv_summary);
            closeIcon = (ImageView) currentlyView.findViewById(R.id.iv_close_dialog);
            containerView = currentlyView.findViewById(R.id.rl_dialog_container);
        }

        // Any exception while filling stops the remaining steps and is only printed. If it happens
        // before show, for example a null summary, no dialog appears at all.
        try {
            // A View can have only one parent, and the cached view may still sit inside the
            // previous dialog's content frame. Without detaching it, setContentView would fail
            // when adding it again. removeAllViews empties that whole parent, not just this view.
            if (currentlyView.getParent() != null) {
                ((ViewGroup) currentlyView.getParent()).removeAllViews();
            }

            // Get icon
            int icon = WeatherUtils.getIconResource(currently.getIcon());
            // A summary containing "Humid" replaces the provider icon with the humidity drawable.
            // contains is case-sensitive, so "humid" in lower case keeps the provider icon.
            if (currently.getSummary().contains("Humid")) {
                icon = R.drawable.humidity;
            }

            summaryIcon.setImageResource(icon);
            dateText.setText(DateFormatter.formatDateWithDayOfWeek(context, timeOffset));

            // The 24-hour "HH:mm" pattern is used unless the 12-hour preference reads true. In
            // that case "hh:mm a" adds the AM/PM marker.
            if (!is12HourFormat(context)) {
                hourText.setText(DateFormatter.formatNowAtOffset(timeOffset, "HH:mm"));
            } else {
                hourText.setText(DateFormatter.formatNowAtOffset(timeOffset, "hh:mm a"));
            }

            summaryText.setText(WeatherUtils.translateSummary(currently.getSummary(), context));

            // The model values are already Fahrenheit, so they are only rounded to whole degrees.
            if (isFahrenheit(context)) {
                temperatureText.setText("" + Math.round(currently.getTemperature()));
                minTemperatureText.setText("" + Math.round(daily.getTemperatureMin()));
                maxTemperatureText.setText("" + Math.round(daily.getTemperatureMax()));
                temperatureUnitText.setText("F");
            } else {
                // A Celsius value that rounds to 1 through 9 gets a leading zero, so 7 shows as
                // "07". Values of 0, 10 or more, and negatives such as -3 are shown unpadded. Both
                // comparisons are always evaluated because the operator is the non-short-circuit
                // &.
                if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10
                        & (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0)) {
                    temperatureText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                } else {
                    temperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                }
                minTemperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(daily.getTemperatureMin())));
                maxTemperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(daily.getTemperatureMax())));
                temperatureUnitText.setText("C");
            }

            // Builds "(type) NN%". The probability string is a fraction, parsed as float,
            // multiplied by 100 and truncated by the int cast. For example "0.375" gives 37 and
            // "(Rain) 37%". A null probability counts as "0", and text that fails to parse appends
            // " 0" instead.
            StringBuilder sb = new StringBuilder();
            sb.append("(").append(WeatherUtils.getPrecipTypeName(context, currently.getPrecipType())).append(")");
            try {
                sb.append(" ").append((int) (Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                sb.append(" 0");
            }
            sb.append("%");
            rainProbabilityText.setText(sb.toString().trim());
            StringBuilder windSpeedStringBuilder = new StringBuilder();
            // The wind unit is read from preferences and defaults to Kmh when unset. It is
            // compared against each WindSpeed name in turn. A stored value matching none of them
            // falls through to the last branch.
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                windSpeedStringBuilder.append(String.valueOf(Math.round(WeatherUtils.toKmh(currently.getWindSpeed()))));
                windSpeedStringBuilder.append(" ");
                windSpeedStringBuilder.append(context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                windSpeedStringBuilder.append(String.valueOf(Math.round(WeatherUtils.toMetersPerSecond(currently.getWindSpeed()))));
                windSpeedStringBuilder.append(" ");
                windSpeedStringBuilder.append(context.getString(R.string.distance_ms));

            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                windSpeedStringBuilder.append(String.valueOf(Math.round(WeatherUtils.toKnots(currently.getWindSpeed()))));
                windSpeedStringBuilder.append(" ");
                windSpeedStringBuilder.append(context.getString(R.string.distance_knot));

            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                windSpeedStringBuilder.append(String.valueOf(Math.round(WeatherUtils.toFeetPerSecond(currently.getWindSpeed()))));
                windSpeedStringBuilder.append(" ");
                windSpeedStringBuilder.append(context.getString(R.string.distance_fts));

            } else {
                // Fallback branch. The raw model speed is rounded and labelled with the
                // distance_mi string, with no conversion.
                windSpeedStringBuilder.append(String.valueOf(Math.round(currently.getWindSpeed())));
                windSpeedStringBuilder.append(" ");
                windSpeedStringBuilder.append(context.getString(R.string.distance_mi));
            }
            // Appends ", " and the compass direction derived from the bearing. The builder itself
            // is passed to setText as a CharSequence.
            windText.setText(windSpeedStringBuilder.append(", ").append(WeatherUtils.getWindDirection(currently.getWindBearing(), context)));
            // A fresh Dialog is created on every call while the content view is shared. No field
            // keeps a reference to this dialog, so only the close listener below can reach it.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(currentlyView);
            dialog.show();

            // Copies the shown window's current attributes so only the size and gravity change.
            // The dialog then spans the screen width, wraps its content height and is centred.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);

            // The listener is replaced on every call, so the close icon always dismisses the
            // dialog created by this call. Any exception from dismiss is logged rather than
            // thrown.
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows humidity, cloud cover, dew point, feels-like temperature, precipitation, pressure, UV,
     * chance of rain, sunrise, sunset and moon phase. Sunrise, sunset and moon phase all come from
     * the first entry of weather's daily list, so an empty or missing list ends in the catch below
     * before the dialog is shown.
     */
    public void showWeatherDetailDialog(final Context context, WeatherEntity weather, Currently currently, int timezoneOffset) {
        if (weatherDetailView == null) {
            weatherDetailView = LayoutInflater.from(context).inflate(R.layout.dialog_weather_detail, null);
            humidityText = (TextView) weatherDetailView.findViewById(R.id.tvHumidity);
            chanceOfRainText = (TextView) weatherDetailView.findViewById(R.id.tv_chance_of_rain);
            precipitationText = (TextView)  weatherDetailView.findViewById(R.id.tvPrecipitation);
            apparentTemperatureText = (TextView)  weatherDetailView.findViewById(R.id.tvWillHome);
            sunriseText = (TextView)  weatherDetailView.findViewById(R.id.tvSunrise);
            dewPointText = (TextView) weatherDetailView.findViewById(R.id.tvDewPoint);
            cloudCoverText = (TextView)  weatherDetailView.findViewById(R.id.tvCloudCover);
            uvIndexText = (TextView)  weatherDetailView.findViewById(R.id.tv_uv_index);
            pressureText = (TextView)  weatherDetailView.findViewById(R.id.tvPressure);
            sunsetText = (TextView) weatherDetailView.findViewById(R.id.tvSunset);
            moonPhaseText = (TextView)  weatherDetailView.findViewById(R.id.tv_moon_phases);
            weatherIcon = (ImageView)  weatherDetailView.findViewById(R.id.ivWeatherHome);
            moonPhaseIcon = (ImageView)  weatherDetailView.findViewById(R.id.iv_moon_phases);
            detailCloseIcon = (ImageView)  weatherDetailView.findViewById(R.id.iv_close_dialog);
        }

        // As in showCurrentlyDialog, a failure anywhere here is only logged. If it happens before
        // show, no dialog appears.
        try {
            if (weatherDetailView.getParent() != null) {
                ((ViewGroup) weatherDetailView.getParent()).removeAllViews();
            }

            // Get icon
            int icon = WeatherUtils.getIconResource(currently.getIcon());
            if (currently.getSummary().contains("Humid")) {
                icon = R.drawable.humidity;
            }


            // Cloud cover and humidity are fractions from 0 to 1, scaled to whole percent. For
            // example 0.456 becomes 45.6, rounds to 46 and shows as "46%".
            cloudCoverText.setText(String.valueOf(Math.round((currently.getCloudCover() * 100))) + "%");
            weatherIcon.setImageResource(icon);
            humidityText.setText(String.valueOf(Math.round((currently.getHumidity() * 100))) + "%");

            // Dew point and apparent temperature follow the same Fahrenheit/Celsius choice as the
            // main temperature.
            if (isFahrenheit(context)) {
                dewPointText.setText(String.valueOf(Math.round(currently.getDewPoint())));
                apparentTemperatureText.setText(String.valueOf(Math.round(currently.getApparentTemperature())));
            } else {
                dewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint()))));
                apparentTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature()))));
            }

            // Shows at least one integer digit and up to six decimals, dropping trailing zeros.
            // For example 0.0123 shows as "0.0123" and 2.0 as "2". DecimalFormat rounds half-even
            // by default and uses the default locale's decimal separator.
            DecimalFormat decimalFormat = new DecimalFormat("#0.######");

            // Only an explicit mm preference, or no preference at all, converts to millimetres.
            // Any other stored value shows the raw intensity labelled in inches.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                precipitationText.setText(String.valueOf(decimalFormat.format(WeatherUtils.toMillimeters(currently.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
            } else {
                precipitationText.setText(decimalFormat.format(currently.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }

            // The pressure unit defaults to mbar. The hPa and mbar branches both show the raw
            // value rounded and differ only in their label. An unrecognised unit also lands on
            // mbar.
            String pressureUnit = SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());

            if (pressureUnit.equals(Pressure.mmHg.toString())) {
                pressureText.setText(String.valueOf(Math.round(WeatherUtils.toMmHg(currently.getPressure())) + " " + context.getString(R.string.unit_mmHg)));
            } else if (pressureUnit.equals(Pressure.inHg.toString())) {
                pressureText.setText(String.valueOf(Math.round(WeatherUtils.toInHg(currently.getPressure())) + " " + context.getString(R.string.unit_inHg)));
            } else if (pressureUnit.equals(Pressure.hPa.toString())) {
                pressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " " + context.getString(R.string.unit_hPa));
            } else {
                pressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " " + context.getString(R.string.unit_mbar));
            }

            // The level text is computed from the unrounded index, while the number is truncated
            // by the int cast. For example 5.8 shows as "5" followed by the level for 5.8.
            String uvLevel = WeatherUtils.getUvIndexLevel(context, currently.getUvIndex());
            uvIndexText.setText((int) currently.getUvIndex() + " (" + uvLevel + ")");

            StringBuilder sb = new StringBuilder();
            sb.append("(").append(WeatherUtils.getPrecipTypeName(context, currently.getPrecipType())).append(")");
            try {
                sb.append(" ").append((int) (Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                sb.append(" 0");
            }
            sb.append("%");
            chanceOfRainText.setText(sb.toString().trim());

            // Sunrise and sunset are in seconds and are scaled to milliseconds. The 1000L makes
            // the product long, so an int such as 1,700,000,000 seconds does not overflow.
            if (!is12HourFormat(context)) {
                sunriseText.setText(DateFormatter.formatDateAtOffset(weather.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffset, "HH:mm"));
                sunsetText.setText(DateFormatter.formatDateAtOffset(weather.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffset, "HH:mm"));
            } else {
                sunriseText.setText(DateFormatter.formatDateAtOffset(weather.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffset, "hh:mm a"));
                sunsetText.setText(DateFormatter.formatDateAtOffset(weather.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffset, "hh:mm a"));
            }

            // The moon phase arrives as a string and is parsed as a double before lookup. A null
            // or non-numeric value throws here, before the dialog is shown, and is caught and
            // logged below.
            moonPhaseText.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase()), context));
            moonPhaseIcon.setImageResource(WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase())));

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(weatherDetailView);
            dialog.show();

            // Same full-width, wrap-height, centred layout as the current conditions dialog.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);

            // Rebound on every call so the close icon dismisses this call's dialog rather than an
            // older one.
            detailCloseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
            });
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Shows one forecast day when daily is non-null, otherwise one forecast hour. daily wins if
     * both are passed. timezone is used only for a day and moonPhase only for an hour. Unlike the
     * other two methods there is no surrounding try, so a failure here reaches the caller.
     */
    public void showWeatherItemDialog(final Context context, DataDay daily, DataHour hourly, int timezoneOffset, String timezone, String moonPhase) {
        if(itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.dialog_weather_detail_item, null);
            itemSummaryText = (TextView) itemView.findViewById(R.id.tv_summary_item);
            timeText = (TextView) itemView.findViewById(R.id.tvTimeHour);
            hourlyDateText = (TextView) itemView.findViewById(R.id.tvDateHourly);
            itemHumidityText = (TextView)  itemView.findViewById(R.id.tvHumidity);
            itemChanceOfRainText = (TextView)  itemView.findViewById(R.id.tv_chance_of_rain);
            itemPrecipitationText = (TextView)  itemView.findViewById(R.id.tvPrecipitation);
            windSpeedText = (TextView)  itemView.findViewById(R.id.tvWidSpeed);
            itemApparentTemperatureText = (TextView)  itemView.findViewById(R.id.tvWillChill);
            itemDewPointText = (TextView) itemView.findViewById(R.id.tvDewPoint);
            itemCloudCoverText = (TextView)  itemView.findViewById(R.id.tvCloudCover);
            itemPressureText = (TextView)  itemView.findViewById(R.id.tvPressure);
            itemWeatherIcon = (ImageView)  itemView.findViewById(R.id.ivWeather);
            itemTemperatureText = (TextView)  itemView.findViewById(R.id.tvTemperature);
            itemMinTemperatureText = (TextView)  itemView.findViewById(R.id.tvMinTemperature);
            itemMaxTemperatureText = (TextView)  itemView.findViewById(R.id.tvMaxTemperature);
            windDirectionText = (TextView) itemView.findViewById(R.id.tvWindDrect);
            dayText = (TextView) itemView.findViewById(R.id.tvDay);
            itemTemperatureUnitText = (TextView)  itemView.findViewById(R.id.tvTypeTemperature);
            temperatureLayout = (LinearLayout)  itemView.findViewById(R.id.llTemperature);
            minMaxTemperatureLayout = (LinearLayout)  itemView.findViewById(R.id.llMinMaxTemperature);
            ozoneText = (TextView)  itemView.findViewById(R.id.tv_ozone);
            itemUvIndexText = (TextView)  itemView.findViewById(R.id.tv_uv_index);
            itemMoonPhaseText = (TextView)  itemView.findViewById(R.id.tv_moon_phases);
            itemCloseIcon = itemView.findViewById(R.id.iv_close_dialog);
        }

        // Allows up to five decimals, one fewer than the detail dialog's precipitation format.
        DecimalFormat decimalFormat = new DecimalFormat("#0.#####");
        // Get icon
        int icon;
        // Day mode hides the single-temperature block and shows min/max instead. Because the view
        // is reused, every visibility that mode depends on is set explicitly here.
        if(daily != null) {
            dayText.setVisibility(View.VISIBLE);
            temperatureLayout.setVisibility(View.GONE);
            minMaxTemperatureLayout.setVisibility(View.VISIBLE);

            // The feels-like field shows the day's maximum apparent temperature. The unit label
            // itemTemperatureUnitText is not updated in day mode.
            if (isFahrenheit(context)) {
                itemApparentTemperatureText.setText(String.valueOf(Math.round(daily.getApparentTemperatureMax())));
                itemDewPointText.setText(String.valueOf(Math.round(daily.getDewPoint())));
                itemMaxTemperatureText.setText(String.valueOf(Math.round(daily.getTemperatureMax())));
                itemMinTemperatureText.setText(String.valueOf(Math.round(daily.getTemperatureMin())));
            } else {
                itemApparentTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(daily.getApparentTemperatureMax()))));
                itemDewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(daily.getDewPoint()))));
                itemMaxTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(daily.getTemperatureMax()))));
                itemMinTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(daily.getTemperatureMin()))));
            }

            // Same unit rule as the detail dialog: mm or unset converts, anything else shows raw
            // inches.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                itemPrecipitationText.setText(String.valueOf(decimalFormat.format(WeatherUtils.toMillimeters(daily.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
            } else {
                itemPrecipitationText.setText(decimalFormat.format(daily.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }

            // The hPa and mbar branches both show the unconverted value. An unknown stored unit is
            // labelled mbar.
            String pressureUnit = SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());

            if (pressureUnit.equals(Pressure.mmHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherUtils.toMmHg(daily.getPressure())) + " " + context.getString(R.string.unit_mmHg)));
            } else if (pressureUnit.equals(Pressure.inHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherUtils.toInHg(daily.getPressure())) + " " + context.getString(R.string.unit_inHg)));
            } else if (pressureUnit.equals(Pressure.hPa.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(daily.getPressure())) + " " + context.getString(R.string.unit_hPa));
            } else {
                itemPressureText.setText(String.valueOf(Math.round(daily.getPressure())) + " " + context.getString(R.string.unit_mbar));
            }

            // Wind unit chosen as in showCurrentlyDialog. An unknown unit shows the raw speed with
            // the distance_mi label.
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                windSpeedText.setText(Math.round(WeatherUtils.toKmh(daily.getWindSpeed())) + " " + context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                windSpeedText.setText(Math.round(WeatherUtils.toMetersPerSecond(daily.getWindSpeed())) + " " + context.getString(R.string.distance_ms));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                windSpeedText.setText(Math.round(WeatherUtils.toKnots(daily.getWindSpeed())) + " " + context.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                windSpeedText.setText(Math.round(WeatherUtils.toFeetPerSecond(daily.getWindSpeed())) + " " + context.getString(R.string.distance_fts));
            } else {
                windSpeedText.setText(Math.round(daily.getWindSpeed()) + " " + context.getString(R.string.distance_mi));
            }

            // The number is truncated by the int cast while the level uses the full value.
            String uvLevel = WeatherUtils.getUvIndexLevel(context, daily.getUvIndex());
            itemUvIndexText.setText((int) daily.getUvIndex() + " (" + uvLevel + ")");
            // Unlike the detail dialog, this percent text has a space before "%". For example 0.45
            // cloud cover shows as "45 %".
            itemCloudCoverText.setText(Math.round((daily.getCloudCover() * 100)) + " %");
            String dateString = WeatherUtils.formatDayDate(daily.getTime(), timezone, context);
            itemSummaryText.setText(WeatherUtils.translateSummary(daily.getSummary(), context));
            // The day label is left empty while staying visible. The formatted day date goes into
            // hourlyDateText instead.
            dayText.setText("");
            hourlyDateText.setText(dateString);
            // The time pattern comes from WeatherUtils.getTimePattern, not from is12HourFormat as
            // in the hourly branch.
            timeText.setText(DateFormatter.formatDateAtOffset(daily.getTime() * 1000L, timezoneOffset, WeatherUtils.getTimePattern(context)));
            itemHumidityText.setText(String.valueOf(Math.round((daily.getHumidity() * 100))) + " %");
            // Hidden in day mode. The hourly branch makes it visible again, so switching between
            // modes on the reused view stays consistent.
            itemTemperatureText.setVisibility(View.GONE);
            windDirectionText.setText(WeatherUtils.getWindDirection(daily.getWindBearing(), context));
            // Day mode uses the moon phase carried by the DataDay, not the moonPhase argument. A
            // null or non-numeric string throws out of this method.
            itemMoonPhaseText.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(daily.getMoonPhase()), context));

            // Same "(type) NN%" construction as the other dialogs. A null probability counts as 0,
            // unparsable text gives 0, and a fraction is truncated to whole percent.
            StringBuilder sb = new StringBuilder();
            sb.append("(").append(WeatherUtils.getPrecipTypeName(context, daily.getPrecipType())).append(")");
            try {
                sb.append(" ").append((int) (Float.parseFloat(daily.getPrecipProbability() == null ? "0" : daily.getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                sb.append(" 0");
            }
            sb.append("%");
            itemChanceOfRainText.setText(sb.toString().trim());
            // The ozone value is concatenated as returned by the model, followed by the Dobson
            // unit string.
            ozoneText.setText(daily.getOzone() + " " + context.getString(R.string.unit_dobson));

            // The "Humid" override is applied to the day's own summary. A null summary throws
            // here.
            icon = WeatherUtils.getIconResource(daily.getIcon());
            if (daily.getSummary().contains("Humid")) {
                icon = R.drawable.humidity;
            }
        } else if(hourly != null) {
            // Hour mode reverses every visibility the day branch changed. Otherwise hiding from an
            // earlier day dialog would persist on the shared view.
            dayText.setVisibility(View.GONE);
            temperatureLayout.setVisibility(View.VISIBLE);
            itemTemperatureText.setVisibility(View.VISIBLE);
            minMaxTemperatureLayout.setVisibility(View.GONE);

            if (isFahrenheit(context)) {
                itemDewPointText.setText(String.valueOf(Math.round(hourly.getDewPoint())));
                itemApparentTemperatureText.setText(String.valueOf(Math.round(hourly.getApparentTemperature())));
                itemTemperatureText.setText(String.valueOf(Math.round(hourly.getTemperature())));
                // The unit label is written only in hour mode, since the min/max layout used for
                // days does not show it.
                itemTemperatureUnitText.setText("F");
            } else {
                itemDewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hourly.getDewPoint()))));
                itemApparentTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hourly.getApparentTemperature()))));
                itemTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hourly.getTemperature()))));
                itemTemperatureUnitText.setText("C");
            }

            // Pressure, precipitation and wind use the same unit rules and fallbacks as the day
            // branch.
            String pressureUnit = SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());
            if (pressureUnit.equals(Pressure.mmHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherUtils.toMmHg(hourly.getPressure())) + " " + context.getString(R.string.unit_mmHg)));
            } else if (pressureUnit.equals(Pressure.inHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherUtils.toInHg(hourly.getPressure())) + " " + context.getString(R.string.unit_inHg)));
            } else if (pressureUnit.equals(Pressure.hPa.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(hourly.getPressure())) + " " + context.getString(R.string.unit_hPa));
            } else {
                itemPressureText.setText(String.valueOf(Math.round(hourly.getPressure())) + " " + context.getString(R.string.unit_mbar));
            }

            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                itemPrecipitationText.setText(String.valueOf(decimalFormat.format(WeatherUtils.toMillimeters(hourly.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
            } else {
                itemPrecipitationText.setText(decimalFormat.format(hourly.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }

            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                windSpeedText.setText(Math.round(WeatherUtils.toKmh(hourly.getWindSpeed())) + " " + context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                windSpeedText.setText(Math.round(WeatherUtils.toMetersPerSecond(hourly.getWindSpeed())) + " " + context.getString(R.string.distance_ms));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                windSpeedText.setText(Math.round(WeatherUtils.toKnots(hourly.getWindSpeed())) + " " + context.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                windSpeedText.setText(Math.round(WeatherUtils.toFeetPerSecond(hourly.getWindSpeed())) + " " + context.getString(R.string.distance_fts));
            } else {
                windSpeedText.setText(Math.round(hourly.getWindSpeed()) + " " + context.getString(R.string.distance_mi));
            }

            String uvLevel = WeatherUtils.getUvIndexLevel(context, hourly.getUvIndex());
            itemUvIndexText.setText((int) hourly.getUvIndex() + " (" + uvLevel + ")");
            // Unlike the day branch, the clock pattern here follows is12HourFormat: "HH:mm" by
            // default, "hh:mm a" when the 12-hour preference reads true.
            if (!is12HourFormat(context)) {
                timeText.setText(DateFormatter.formatDateAtOffset(hourly.getTime() * 1000L, timezoneOffset, "HH:mm"));
            } else {
                timeText.setText(DateFormatter.formatDateAtOffset(hourly.getTime() * 1000L, timezoneOffset, "hh:mm a"));
            }

            itemSummaryText.setText(WeatherUtils.translateSummary(hourly.getSummary(), context));
            // Hourly time is in seconds and is multiplied by 1000L before formatting with the
            // offset.
            hourlyDateText.setText(DateFormatter.formatDateForUser(context, hourly.getTime() * 1000L, timezoneOffset));
            itemCloudCoverText.setText(String.valueOf(Math.round((hourly.getCloudCover() * 100))) + " %");
            itemHumidityText.setText(String.valueOf(Math.round((hourly.getHumidity() * 100))) + " %");
            windDirectionText.setText(WeatherUtils.getWindDirection(hourly.getWindBearing(), context));
            // The hour has no moon phase of its own, so the caller-supplied moonPhase string is
            // parsed. Null or non-numeric text throws out of this method.
            itemMoonPhaseText.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(moonPhase), context));

            // Same chance-of-rain format as elsewhere. For example a probability of "0.375" shows
            // as "(type) 37%".
            StringBuilder sb = new StringBuilder();
            sb.append("(").append(WeatherUtils.getPrecipTypeName(context, hourly.getPrecipType())).append(")");
            try {
                sb.append(" ").append((int) (Float.parseFloat(hourly.getPrecipProbability() == null ? "0" : hourly.getPrecipProbability()) * 100));
            } catch (NumberFormatException e) {
                sb.append(" 0");
            }
            sb.append("%");
            itemChanceOfRainText.setText(sb.toString().trim());
            ozoneText.setText(hourly.getOzone() + " " + context.getString(R.string.unit_dobson));

            icon = WeatherUtils.getIconResource(hourly.getIcon());
            if (hourly.getSummary().contains("Humid")) {
                icon = R.drawable.humidity;
            }
        } else {
            // With neither a day nor an hour, only this default icon is set. All text keeps
            // whatever the previous call or the layout left there.
            icon = R.drawable.ic_cloudy_max;
        }

        itemWeatherIcon.setImageResource(icon);

        // The detach happens after filling here, but it still must precede setContentView for the
        // reused view to be added again.
        if (itemView.getParent() != null) {
            ((ViewGroup) itemView.getParent()).removeAllViews();
        }

        // A new Dialog per call around the shared itemView, sized like the other two dialogs.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(itemView);
        dialog.show();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);

        // Rebinding makes the close icon dismiss this call's dialog. A dismiss failure is logged.
        itemCloseIcon.setOnClickListener(v -> {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                });
    }

    /**
     * The preference is stored as text. parseBoolean is true only for "true" in any letter case,
     * so a missing or other value means Celsius.
     */
    public boolean isFahrenheit(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE_F", context));
    }

    /**
     * Also stored as text. Anything but "true" in any case, including a missing value, selects the
     * 24-hour format.
     */
    public boolean is12HourFormat(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }
}
