/*
 * Shows the hourly forecast for one location and moment, taking it from local storage when present
 * and from the network otherwise. newInstance packs the name, time zone, coordinates and time into
 * arguments; onCreate unpacks them and binds a WeatherLoader to this fragment, and onCreateView,
 * only when an address name was set, inflates the list layout, sets up the views and calls
 * loadHourlyData. Network replies return through onWeatherResult, which parses the reply, shows it
 * through showWeather and saves it under the same key the lookup used. The loading flag and
 * hourlyList together decide whether an extra empty-state banner is attached.
 */
package com.evlavan.live.weather.forecast.fragments;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.chart.WeatherDetailsAdapter;
import com.evlavan.live.weather.forecast.network.AddressRequestType;
import com.evlavan.live.weather.forecast.network.WeatherLoader;
import com.evlavan.live.weather.forecast.helper.AdHelper;
import com.evlavan.live.weather.forecast.helper.DateFormatter;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.database.ApplicationModules;
import com.evlavan.live.weather.forecast.models.weather.DataDay;
import com.evlavan.live.weather.forecast.models.weather.DataHour;
import com.evlavan.live.weather.forecast.models.weather.WeatherEntity;
import com.evlavan.live.weather.forecast.weather.AppState;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class HourlyWeatherFragment extends WeatherInfoFragment {
    private View rootView;
    private Toolbar toolbar;
    private TextView addressNameView;
    private ListView hourlyListView;
    private View progressBar;
    private TextView hourlyTimeView;
    private ImageView darkBackgroundView;
    private String addressName;
    private String timeZone;
    private double latitude;
    private double longitude;
    /**
     * Time in seconds; each use multiplies it by 1000 for milliseconds.
     */
    private long time;
    private ArrayList<Object> hourlyList = new ArrayList<Object>();
    private WeatherDetailsAdapter adapter;
    /**
     * Offset from UTC in milliseconds, derived in showWeather from the entity's offset in hours; 0
     * until that parse succeeds.
     */
    private int timeOffset = 0;
    /**
     * When true, storage lookups and saves use the fixed key "CURRENT_ADDRESS" instead of the
     * address name.
     */
    private boolean useCurrentAddress = false;
    /**
     * Optional; when set it is the only source of the moon phase given to the adapter.
     */
    private DataDay dayData;
    private WeatherLoader weatherRequester;
    /**
     * Starts true so the banner update in initViews attaches only the bottom banner, not the
     * empty-state one.
     */
    private boolean loading = true;
    private LinearLayout bottomBannerLayout;
    private LinearLayout emptyBannerLayout;

    /**
     * Must be called before the view is created, since loadHourlyData reads it from onCreateView.
     */
    public void setUseCurrentAddress(boolean useCurrentAddress) {
        this.useCurrentAddress = useCurrentAddress;
    }

    /**
     * Must be called before showWeather runs for the moon phase to reach the adapter.
     */
    public void setDayData(DataDay dayData) {
        this.dayData = dayData;
    }

    public HourlyWeatherFragment() {
        super();
    }

    /**
     * Creates an instance of this fragment for the given location and time.
     */
    public static HourlyWeatherFragment newInstance(String addressName, String timeZone, double latitude, double longitude, long time) {

        Bundle args = new Bundle();
        DebugLog.loge("address_name: " + addressName);
        args.putString("address_name", addressName);

        args.putString("timeZone", timeZone);

        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putLong("time", time);

        HourlyWeatherFragment fragment = new HourlyWeatherFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments without "address_name" leave addressName null and weatherRequester unset, so
        // onCreateView falls back to the superclass view.
        if (bundle != null &&
            bundle.containsKey("address_name")) {
            addressName = bundle.getString("address_name");
            timeZone = bundle.getString("timeZone");
            latitude = bundle.getDouble("latitude");
            longitude = bundle.getDouble("longitude");
            time = bundle.getLong("time");

            // The loader is bound to this fragment, which receives its replies through
            // onWeatherResult and onWeatherError.
            weatherRequester = new WeatherLoader(this);

            DebugLog.loge("address_name: " + addressName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        // Only arguments built by newInstance set addressName, and only then are this class's
        // views and data load set up.
        if (addressName != null) {
            rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
            initViews();
            loadHourlyData();

            return rootView;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initViews() {
        progressBar = rootView.findViewById(R.id.progressBar);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_hourly);
        addressNameView = (TextView) rootView.findViewById(R.id.tv_address_name);
        hourlyTimeView = (TextView) rootView.findViewById(R.id.tv_hourly_time);
        hourlyListView = (ListView) rootView.findViewById(R.id.lvHour);
        bottomBannerLayout = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        emptyBannerLayout = (LinearLayout) rootView.findViewById(R.id.ll_banner_empty);
        darkBackgroundView = (ImageView) rootView.findViewById(R.id.iv_dark_background);

        // loading is still true here, so only the bottom banner is attached.
        updateBottomBanner();

        // The spinner stays until a stored hit, a missing network, a reply or an error hides it.
        progressBar.setVisibility(View.VISIBLE);

        addressNameView.setText(addressName);
        // The time is stored in seconds and multiplied by 1000 to get milliseconds. Until data
        // arrives the date is taken in the place's time zone; it is redrawn with the offset then.
        hourlyTimeView.setText(getContext().getString(R.string.title_hourly_weather) + " " + DateFormatter.formatDateInTimeZone(getContext(), time * 1000L, timeZone));
        ((android.support.v7.app.AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((android.support.v7.app.AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((android.support.v7.app.AppCompatActivity) getContext()).getSupportActionBar().setHomeButtonEnabled(true);

        // The preference defaults to false, so the overlay shows only when the key was stored as
        // true.
        updateDarkBackground();
    }

    public void updateDarkBackground() {
        if (!SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false)) {
            darkBackgroundView.setVisibility(View.GONE);
        } else {
            darkBackgroundView.setVisibility(View.VISIBLE);
        }
    }

    public void loadHourlyData() {
        // The key rule here must match the one in onWeatherResult so a saved reply is found on the
        // next load.
        String key = addressName;
        if (useCurrentAddress) {
            key = "CURRENT_ADDRESS";
        }
        // Stored data is looked up by the requested time and the chosen key.
        WeatherEntity data = ApplicationModules.getInstants().getHourlyWeatherData(getContext(), time, key);
        if (data != null) {
            loading = false;
            progressBar.setVisibility(View.GONE);

            showWeather(data);
        } else {
            // Offline there is only a toast and the spinner is hidden; loading stays true, so no
            // empty-state banner is attached.
            if (UtilsLib.isNetworkConnect(getContext())) {
                // The reply arrives later through onWeatherResult.
                weatherRequester.requestHourlyWeather(latitude, longitude, time);
            } else {
                UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    public void updateBottomBanner() {

        AdHelper.attachNativeAdView(bottomBannerLayout, AppState.promoBannerView);
        // The empty-state banner is added only once loading has finished with no rows, as when
        // showWeather gets zero hours.
        if (!loading && hourlyList.isEmpty()) {
            AdHelper.attachNativeAdView(emptyBannerLayout, AppState.promoBannerView);
        }
    }

    private void replaceHourlyData(List<DataHour> hourlyData) {
        // A null list leaves the previous rows in place rather than clearing them.
        if (hourlyData != null) {
            hourlyList.clear();
            hourlyList.addAll(hourlyData);
        }
    }

    public void showWeather(WeatherEntity weatherEntity) {
        loading = false;
        if (weatherEntity != null) {
            try {
                // The offset is read as hours and may be fractional: "5.5" gives 5.5 * 60 * 60 *
                // 1000 = 19,800,000 ms; an unparseable value keeps the previous timeOffset.
                float offset = Float.parseFloat(weatherEntity.getOffset());
                timeOffset = (int) (offset * 60 * 60 * 1000); // in ms
            } catch (NumberFormatException e) {
            }

            // The title is redrawn with the offset from the data, replacing the time-zone-based
            // date set in initViews.
            hourlyTimeView.setText(getContext().getString(R.string.title_hourly_weather) + " " + DateFormatter.formatDateForUser(getActivity(), time * 1000L, timeOffset));
            // getHourly() must be non-null here, since its list is read directly.
            replaceHourlyData(weatherEntity.getHourly().getData());
            timeZone = weatherEntity.getTimezone();
            // No day list is passed, so the adapter gets hourly rows only.
            adapter = new WeatherDetailsAdapter(getActivity(), hourlyList, null, weatherEntity.getTimezone(), timeOffset, AppState.hourFragmentTag, isTemperatureF(), isTimeFormat12h());
            if (dayData != null) {
                adapter.setMoonPhase(dayData.getMoonPhase());
            }
            hourlyListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // With no hours the list is hidden, the activity loads the search-location background,
            // and the banner update now attaches the empty-state banner because loading is false.
            if (hourlyList.size() == 0) {
                hourlyListView.setVisibility(View.GONE);
                activity.loadBackground(R.drawable.bg_search_location);
                updateBottomBanner();
            } else {
                hourlyListView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onWeatherResult(AddressRequestType requestType, String result, String key) {
        super.onWeatherResult(requestType, result, key);
        // The spinner is hidden and loading cleared for any request type, before the type is
        // checked.
        progressBar.setVisibility(View.GONE);
        loading = false;

        // Replies of any other request type go no further than this.
        if (requestType.equals(AddressRequestType.WEATHER_REQUEST_HOURLY)) {
            weatherRequester.setLoading(false);

            WeatherEntity weatherEntity = WeatherUtils.parseWeatherEntity(result);
            if (weatherEntity != null) {
                try {
                    //Check valid
                    if (weatherEntity.getCurrently() != null) {

                        // Shown before saving; an exception from either step is caught and logged
                        // below, so a failed show also skips the save.
                        showWeather(weatherEntity);

                        //Save to database
                        String storageKey = addressName;
                        if (useCurrentAddress) {
                            storageKey = "CURRENT_ADDRESS";
                        }

                        // Saved under the same time and key rule as the lookup in loadHourlyData,
                        // so the next open reads it from storage.
                        ApplicationModules.getInstants().saveHourlyWeatherData(getContext(), time, storageKey, weatherEntity);
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
        }
    }

    @Override
    public void onWeatherError(AddressRequestType requestType, int statusCode, String content) {
        super.onWeatherError(requestType, statusCode, content);
        // Only the spinner is hidden; loading is left as is, so no empty-state banner is attached
        // after an error.
        progressBar.setVisibility(View.GONE);
    }
}
