/*
 * Shows a dialog where the user picks the temperature unit, 12- or 24-hour time, date format, and
 * wind speed, pressure and precipitation units. Stored values are loaded into fields and views in
 * onCreateView and again in every onResume; after that the toggles and MaterialDialog pickers
 * change only the fields and labels. On Done, saveSettings compares each field with its stored
 * value, writes all six, notifies the AppState registry tied to each changed setting, restarts the
 * ongoing service and calls WeatherUtils.refresh if anything changed, then hands off to the
 * activity's back handling. Temperature and time format are kept as "true"/"false" strings in the
 * default preferences, the rest through the SharedPreference helper.
 */
package com.evlavan.live.weather.forecast.fragments;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.activities.BaseActivity;
import com.evlavan.live.weather.forecast.database.PreferenceHelper;
import com.evlavan.live.weather.forecast.helper.DateFormats;
import com.evlavan.live.weather.forecast.helper.NotificationScheduler;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.models.Precipitation;
import com.evlavan.live.weather.forecast.models.Pressure;
import com.evlavan.live.weather.forecast.models.WindSpeed;
import com.evlavan.live.weather.forecast.weather.AppState;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class UnitSettingsDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Activity captured in onCreate; the view helpers below read strings and preferences through
     * it.
     */
    private Context context;
    private View rootView;
    private ToggleButton temperatureToggle;
    private ToggleButton timeFormatToggle;
    private TextView dateFormatText;
    private TextView pressureFormatText;
    private TextView precipitationFormatText;
    private TextView windSpeedFormatText;
    private TextView precipitationText;
    private View windSpeedRow;
    private View pressureRow;
    private View precipitationRow;
    private View dateRow;
    private View doneButton;

    /* Preferences */
    boolean temperatureFahrenheit = false;

    /**
     * Pending choices; they reach storage only in saveSettings.
     */
    boolean timeFormat12h = false;
    String dateFormat = "";
    String windSpeedUnit = "";
    String pressureUnit = "";
    String precipitationUnit = "";

    /**
     * Picker labels, built on first use and kept for the fragment's life.
     */
    private List<String> windSpeedOptions;
    private List<String> pressureOptions;
    private List<String> precipitationOptions;

    public static UnitSettingsDialogFragment newInstance() {
        Bundle args = new Bundle();
        UnitSettingsDialogFragment fragment = new UnitSettingsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so context is available when the views are bound later.
        context = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews must run before loadPreferences, which writes into the views it finds.
        this.rootView = inflater.inflate(R.layout.dialog_unit_settings, container, false);
        bindViews();
        loadPreferences();
        // Requested before the returned view becomes the dialog's content, since a window feature
        // cannot be added after that.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return rootView;
    }

    private void bindViews() {
        temperatureToggle = (ToggleButton) rootView.findViewById(R.id.tg_temperature);
        timeFormatToggle = (ToggleButton) rootView.findViewById(R.id.tg_time_format);
        dateFormatText = (TextView) rootView.findViewById(R.id.tv_date_format);
        pressureFormatText = (TextView) rootView.findViewById(R.id.tv_pressure_format);
        precipitationFormatText = (TextView) rootView.findViewById(R.id.tv_precipitation_format);
        precipitationText = (TextView) rootView.findViewById(R.id.tv_precipitation);
        windSpeedFormatText = (TextView) rootView.findViewById(R.id.tv_distance_format);

        windSpeedRow = rootView.findViewById(R.id.rl_distance_format);
        pressureRow = rootView.findViewById(R.id.rl_pressure_format);
        precipitationRow = rootView.findViewById(R.id.rl_precipitation_format);
        dateRow = rootView.findViewById(R.id.rl_date_format);
        doneButton = rootView.findViewById(R.id.btn_done);

        dateRow.setOnClickListener(this);
        windSpeedRow.setOnClickListener(this);
        pressureRow.setOnClickListener(this);
        precipitationRow.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        // The toggles only update the fields; nothing is stored until Done.
        temperatureToggle.setOnCheckedChangeListener(this::onTemperatureChanged);
        timeFormatToggle.setOnCheckedChangeListener(this::onTimeFormatChanged);

        // Reuses the details label with every colon removed, so a label ending in ':' shows
        // without it here.
        precipitationText.setText(context.getString(R.string.details_weather_precipitation).replaceAll(":", ""));
    }

    private void onTemperatureChanged(CompoundButton buttonView, boolean isChecked) {
        temperatureFahrenheit = isChecked;
    }

    private void onTimeFormatChanged(CompoundButton buttonView, boolean isChecked) {
        timeFormat12h = isChecked;
    }

    private void loadPreferences() {
        // Stored as a string, and a missing key reads "fail", which parseBoolean turns into false.
        // So a fresh install starts as neither 12-hour nor Fahrenheit.
        timeFormat12h = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
        temperatureFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE_F", context));
        dateFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
        // These defaults must match the ones in saveSettings, or a unit the user never set would
        // be seen as changed.
        windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        pressureUnit = SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());
        precipitationUnit = SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString());

        // setChecked fires the change listeners, which only copy the same value back into the
        // fields.
        timeFormatToggle.setChecked(timeFormat12h);
        temperatureToggle.setChecked(temperatureFahrenheit);

        // Both an empty value and the marker SYSTEM_DATE_FORMAT mean the system format and show
        // its label. Any other value is treated as a pattern and shown as today's date in that
        // pattern.
        dateFormatText.setText((dateFormat.isEmpty() || dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT"))
                ? context.getString(R.string.lbl_system) :
                UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat));
        // The wind speed unit shows in the layout's distance row.
        windSpeedFormatText.setText(WeatherUtils.getUnitName(context, WindSpeed.valueOf(windSpeedUnit)));
        // valueOf matches by constant name, so each stored string, including the toString()
        // defaults above, must equal a constant's exact name.
        pressureFormatText.setText(WeatherUtils.getUnitName(context, Pressure.valueOf(pressureUnit)));
        precipitationFormatText.setText(WeatherUtils.getUnitName(context, Precipitation.valueOf(precipitationUnit)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Copies the current window attributes and overrides only size and placement: full width,
        // height of the content, centred.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(params);

        // Runs on every onResume() call, so choices not yet saved are reset to the stored ones.
        loadPreferences();
    }

    /**
     * Called only from the Done button.
     */
    private void saveSettings() {
        // Each setting that differs from the stored one makes the open pages redraw through its
        // registry. The refresh of the widgets and the ongoing notification follows the writes.
        boolean temperatureChanged = !String.valueOf(temperatureFahrenheit).equals(String.valueOf(WeatherUtils.isFahrenheit(context)));
        boolean timeFormatChanged = !String.valueOf(timeFormat12h).equals(String.valueOf(WeatherUtils.is12HourFormat(context)));
        // The empty default here and in loadPreferences means a date format that was never set
        // counts as unchanged when Done is pressed without edits. The Kmh, mbar and mm defaults
        // below pair with loadPreferences in the same way.
        boolean dateFormatChanged = !dateFormat.equals(SharedPreference.getString(context, "DATE_FORMAT", ""));
        boolean windSpeedChanged = !windSpeedUnit.equals(SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()));
        boolean pressureChanged = !pressureUnit.equals(SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()));
        boolean precipitationChanged = !precipitationUnit.equals(SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()));

        // apply() updates the in-memory preferences at once, so a listener notified on the next
        // line already reads the new string.
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE_F", String.valueOf(temperatureFahrenheit), getActivity());
        if (temperatureChanged) AppState.unitRegistry.notifyUnitChanged();

        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", String.valueOf(timeFormat12h), getActivity());
        if (timeFormatChanged) AppState.listenerRegistry.notifyTimeFormatChanged();

        SharedPreference.setString(getActivity(), "DATE_FORMAT", dateFormat);
        if (dateFormatChanged) AppState.listenerRegistry.notifyDateFormatChanged();

        // Each unit notifies a different registry: wind speed the day registry, pressure the city
        // registry, precipitation the hour registry. A listener that needs a unit change must join
        // the matching one.
        SharedPreference.setString(getActivity(), "WIND_SPEED_UNIT", windSpeedUnit);
        if (windSpeedChanged) AppState.dayRegistry.notifyDayChanged();

        SharedPreference.setString(getActivity(), "PRESSURE_UNIT", pressureUnit);
        if (pressureChanged) AppState.cityRegistry.notifyCityChanged();

        SharedPreference.setString(getActivity(), "PRECIPITATION_UNIT", precipitationUnit);
        if (precipitationChanged) AppState.hourRegistry.notifyHourChanged();

        // When every flag is false, e.g. opening the dialog and pressing Done without edits,
        // nothing is restarted or refreshed.
        if (temperatureChanged || timeFormatChanged || dateFormatChanged || windSpeedChanged || pressureChanged || precipitationChanged) {
            if (WeatherUtils.isOngoingNotificationEnabled(context)) {
                NotificationScheduler.startOngoingService(getActivity());
            }
            WeatherUtils.refresh(getContext());
        }
        // The home screen's °F/°C switch shows the saved unit again.
        if (temperatureChanged && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).onSettingsRefresh();
        }

        // Runs last, after every write and notification.
        getActivity().onBackPressed();
    }

    /**
     * Uses the device's Settings.System date pattern when one is set. If it is empty or missing,
     * it falls back to the locale's medium date format. Returns today's date in that format,
     * trimmed.
     */
    private String getSystemDateSample() {
        final String sampleDateFormat = Settings.System.getString(getContext().getContentResolver(), Settings.System.DATE_FORMAT);
        final java.text.DateFormat dateFormat = (TextUtils.isEmpty(sampleDateFormat) ? DateFormat.getMediumDateFormat(getContext().getApplicationContext()) : new SimpleDateFormat(sampleDateFormat));
        return dateFormat.format(System.currentTimeMillis()).trim();
    }

    private void showDateFormatDialog() {
        // Position 0 is the system entry and pattern i sits at position i + 1, which
        // onDateFormatSelected relies on.
        List<String> options = new ArrayList<>();
        // Generate date option strings
        options.add(getSystemDateSample() + " (" + getContext().getString(R.string.lbl_system) + ")");
        for (int i = 0; i < DateFormats.PATTERNS.length; i ++) {
            options.add(UtilsLib.getDateTime(System.currentTimeMillis(), DateFormats.PATTERNS[i]) + " (" + DateFormats.PATTERNS[i] + ")");
        }

        // Stays 0 when dateFormat is empty, SYSTEM_DATE_FORMAT or a pattern not in the list, so
        // the system entry is preselected. For example, dateFormat equal to PATTERNS[2] gives 3.
        int selected = 0;
        for (int i = 0; i < DateFormats.PATTERNS.length; i ++) {
            if (dateFormat.equals(DateFormats.PATTERNS[i])) {
                selected = i + 1;
            }
        }
        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_date_format)
                .items(options)
                .itemsCallbackSingleChoice(selected, this::onDateFormatSelected)
                .negativeText(R.string.button_cancel)
                .build()
                .show();
    }

    /**
     * Reverses the offset from showDateFormatDialog, so which 1 maps to PATTERNS[0]. Returning
     * true accepts the choice.
     */
    private boolean onDateFormatSelected(MaterialDialog dialog, View view, int which, CharSequence text) {

        if (which == 0) {
            // Stored as this marker rather than an empty string, so choosing the system entry
            // counts as a change when the stored value was empty.
            dateFormat = "SYSTEM_DATE_FORMAT";
            dateFormatText.setText(getContext().getString(R.string.lbl_system));
        } else {
            dateFormat = DateFormats.PATTERNS[which - 1];
            dateFormatText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat));
        }
        return true;
    }

    private void showWindSpeedDialog() {
        if (windSpeedOptions == null) {
            windSpeedOptions = WindSpeed.getList(context);
        }

        // Preselects by WindSpeed.values() order, while onWindSpeedSelected maps positions 0–4 to
        // Mph, Kmh, Ms, Knot, Fts; both assume getList and values() list units in that order. An
        // unknown stored unit leaves position 0 selected.
        int selected = 0;
        for (int i = 0; i < WindSpeed.values().length; i ++) {
            if (windSpeedUnit.equals(WindSpeed.values()[i].toString())) {
                selected = i;
            }
        }
        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_wind_speed_unit)
                .items(windSpeedOptions)
                .itemsCallbackSingleChoice(selected, this::onWindSpeedSelected)
                .negativeText(R.string.button_cancel)
                .build()
                .show();
    }

    /**
     * A position outside 0–4 leaves the pending unit and label as they were.
     */
    private boolean onWindSpeedSelected(MaterialDialog dialog, View view, int which, CharSequence text) {
        if (which == 0) {
            windSpeedUnit = WindSpeed.Mph.toString();
            windSpeedFormatText.setText(WeatherUtils.getUnitName(context, WindSpeed.Mph));
        } else if (which == 1) {
            windSpeedUnit = WindSpeed.Kmh.toString();
            windSpeedFormatText.setText(WeatherUtils.getUnitName(context, WindSpeed.Kmh));
        } else if (which == 2) {
            windSpeedUnit = WindSpeed.Ms.toString();
            windSpeedFormatText.setText(WeatherUtils.getUnitName(context, WindSpeed.Ms));
        } else if (which == 3) {
            windSpeedUnit = WindSpeed.Knot.toString();
            windSpeedFormatText.setText(WeatherUtils.getUnitName(context, WindSpeed.Knot));
        } else if (which == 4) {
            windSpeedUnit = WindSpeed.Fts.toString();
            windSpeedFormatText.setText(WeatherUtils.getUnitName(context, WindSpeed.Fts));
        }
        return true;
    }

    private void showPressureDialog() {
        if (pressureOptions == null) {
            pressureOptions = Pressure.getList(context);
        }

        // Same scheme as wind speed, with onPressureSelected mapping positions 0–3 to mmHg, inHg,
        // hPa and mbar.
        int selected = 0;
        for (int i = 0; i < Pressure.values().length; i ++) {
            if (pressureUnit.equals(Pressure.values()[i].toString())) {
                selected = i;
            }
        }

        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_pressure_unit)
                .items(pressureOptions)
                .itemsCallbackSingleChoice(selected, this::onPressureSelected)
                .negativeText(R.string.button_cancel)
                .build()
                .show();

    }

    private boolean onPressureSelected(MaterialDialog dialog, View view, int which, CharSequence text) {
        if (which == 0) {
            pressureUnit = Pressure.mmHg.toString();
            pressureFormatText.setText(WeatherUtils.getUnitName(context, Pressure.mmHg));
        } else if (which == 1) {
            pressureUnit = Pressure.inHg.toString();
            pressureFormatText.setText(WeatherUtils.getUnitName(context, Pressure.inHg));
        } else if (which == 2) {
            pressureUnit = Pressure.hPa.toString();
            pressureFormatText.setText(WeatherUtils.getUnitName(context, Pressure.hPa));
        } else if (which == 3) {
            pressureUnit = Pressure.mbar.toString();
            pressureFormatText.setText(WeatherUtils.getUnitName(context, Pressure.mbar));
        }
        return true;
    }

    private void showPrecipitationDialog() {
        if (precipitationOptions == null) {
            precipitationOptions = Precipitation.getList(context);
        }

        // onPrecipitationSelected maps position 0 to mm and 1 to in; any other position changes
        // nothing.
        int selected = 0;
        for (int i = 0; i < Precipitation.values().length; i ++) {
            if (precipitationUnit.equals(Precipitation.values()[i].toString())) {
                selected = i;
            }
        }

        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_precipitation_unit)
                .items(precipitationOptions)
                .itemsCallbackSingleChoice(selected, this::onPrecipitationSelected)
                .negativeText(R.string.button_cancel)
                .build()
                .show();
    }

    private boolean onPrecipitationSelected(MaterialDialog dialog, View view, int which, CharSequence text) {
        if (which == 0) {
            precipitationUnit = Precipitation.mm.toString();
            precipitationFormatText.setText(WeatherUtils.getUnitName(context, Precipitation.mm));
        } else if (which == 1) {
            precipitationUnit = Precipitation.in.toString();
            precipitationFormatText.setText(WeatherUtils.getUnitName(context, Precipitation.in));
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        // The distance-format row opens the wind speed picker, and only btn_done writes anything.
        switch (v.getId()) {
            case R.id.rl_date_format:
                showDateFormatDialog();
                break;
            case R.id.rl_distance_format:
                showWindSpeedDialog();
                break;
            case R.id.rl_pressure_format:
                showPressureDialog();
                break;
            case R.id.rl_precipitation_format:
                showPrecipitationDialog();
                break;
            case R.id.btn_done:
                saveSettings();
                break;
            default:
                break;
        }
    }
}
