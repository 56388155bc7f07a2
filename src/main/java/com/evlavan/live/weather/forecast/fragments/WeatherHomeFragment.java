/*
 * Shows the weather for one address and can switch the same page to an ad layout. onCreateView
 * reads the address from the arguments and binds the views in initViews. updateAddress then either
 * shows ads or shows cached weather from ApplicationModules, asking WeatherLoader for fresh data
 * when the cache is missing or stale. WeatherLoader reports back through onWeatherResult or
 * onWeatherError, and both hand a WeatherEntity to updateUI. updateUI stores weatherEntity,
 * currently, today, hourlyData, dailyData, timezone and timeOffset, and fills every view and list
 * from them. The settings callbacks and click handlers later re-read that stored state, so they
 * show data only after updateUI has run once.
 */
package com.evlavan.live.weather.forecast.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.evlavan.live.weather.forecast.MainActivity;
import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.chart.DailyAdapter;
import com.evlavan.live.weather.forecast.chart.DailyChartAdapter;
import com.evlavan.live.weather.forecast.chart.HourlyAdapter;
import com.evlavan.live.weather.forecast.custom.ChartItem;
import com.evlavan.live.weather.forecast.helper.AdHelper;
import com.evlavan.live.weather.forecast.helper.DateFormatter;
import com.evlavan.live.weather.forecast.helper.IntentHelper;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.helper.WeatherBackgrounds;
import com.evlavan.live.weather.forecast.database.ApplicationModules;
import com.evlavan.live.weather.forecast.database.Preference;
import com.evlavan.live.weather.forecast.database.PreferenceHelper;
import com.evlavan.live.weather.forecast.models.Location.Address;
import com.evlavan.live.weather.forecast.models.Precipitation;
import com.evlavan.live.weather.forecast.models.WindSpeed;
import com.evlavan.live.weather.forecast.models.weather.Currently;
import com.evlavan.live.weather.forecast.models.weather.DataDay;
import com.evlavan.live.weather.forecast.models.weather.DataHour;
import com.evlavan.live.weather.forecast.models.weather.WeatherEntity;
import com.evlavan.live.weather.forecast.network.AddressRequestType;
import com.evlavan.live.weather.forecast.network.WeatherLoader;
import com.evlavan.live.weather.forecast.weather.AppState;
import com.evlavan.live.weather.forecast.weather.listener.ItemSelectListener;
import com.evlavan.live.weather.forecast.weather.listener.Marker;
import com.evlavan.live.weather.forecast.weather.listener.ToggleListener;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class WeatherHomeFragment extends WeatherInfoFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        ItemSelectListener,
        ToggleListener,
        Marker {


    // UI
    private View rootView;
    /**
     * Pull-to-refresh wrapper. The scroll listener enables it only while weatherScroll is at its
     * top, so swiping down mid-page scrolls the page instead of reloading.
     */
    private SwipeRefreshLayout swipeRefresh;

    private ScrollView weatherScroll;
    /**
     * Kept in a field so updateUI can remove the previous listener before it registers a new one.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    private ScrollView adsScroll;
    private LinearLayout locationClickLayout;
    private LinearLayout nativeAdsLayout;
    private LinearLayout nativeAdsBottom;
    private LinearLayout nativeAdView;
    private LinearLayout adViewBottom;
    private LinearLayout homeNativeAds;
    private LinearLayout adsTwo;
    private LinearLayout detailCurrentlyLayout;
    private LinearLayout detailWeatherLayout;

    private ImageView weatherIcon;
    private ImageView precipTypeImage;
    private ImageView shareButton;
    private ImageView rateButton;
    private ImageView moonPhaseImage;

    private TextView dateText;

    private TextView hourText;
    private TextView hourTypeText;

    private TextView summaryText;
    private TextView cloudCoverText;

    private TextView temperatureText;
    private TextView tempUnitText;
    private TextView maxTempText;
    private TextView minTempText;

    private TextView rainProbabilityText;
    private TextView windText;
    private TextView humidityText;

    private TextView chanceOfRainText;
    private TextView precipitationText;
    private TextView pressureText;

    private TextView apparentTempText;
    private TextView dewPointText;
    private TextView sunriseText;
    private TextView sunsetText;

    private TextView uvIndexText;
    private TextView moonPhaseText;

    /**
     * Replaced by the "Address" argument in onCreateView and by each updateAddress call. Its
     * isAdView flag decides whether the weather page or the ad page is visible.
     */
    private Address address = new Address();

    /**
     * Holds a default instance until updateUI stores entity.getCurrently(). The unit, pressure and
     * wind callbacks read it, so before the first load they show the default's values.
     */
    private Currently currently = new Currently();

    /**
     * First element of the daily list. It supplies the min/max temperatures shown beside the
     * current temperature and is passed to the "currently" detail dialog.
     */
    private DataDay today = new DataDay();

    private TextView detailCurrentlyButton;
    private TextView detailWeatherButton;
    /**
     * Created on the first detail click and reused by both detail buttons afterwards.
     */
    private WeatherDetailDialog detailDialog;

    private RecyclerView chartList;
    private RecyclerView dailyList;
    private HourlyAdapter hourlyAdapter;
    private RecyclerView hourlyList;
    private DailyAdapter dailyAdapter;
    private RelativeLayout adsLayout;
    private LinearLayout weatherLayout;
    /*
     * Variable use for create adapter.
     * */
    private ArrayList<DataHour> hourlyData = new ArrayList<DataHour>();
    /**
     * Set from entity.getDaily().getData() in updateUI. It feeds the daily adapter and the "more
     * days" screen, and its size sets the minimum width of the daily list and the chart.
     */
    private ArrayList<DataDay> dailyData = new ArrayList<DataDay>();

    /**
     * Null until the first updateUI. loadWeatherData and onWeatherError both test it, so they show
     * cached data only when nothing has been shown yet.
     */
    private WeatherEntity weatherEntity;  //data collection
    /**
     * Time zone id from the last entity. It stays null until updateUI runs, and
     * onTimeFormatChanged uses that null as its "no data yet" guard.
     */
    private String timezone;

    private boolean offlineMode = false;
    /**
     * Offset in milliseconds added to UTC times before formatting. For example, an entity offset
     * of "5.5" hours gives 5.5 × 60 × 60 × 1000 = 19,800,000.
     */
    private int timeOffset = 0; /*timezone + dst */
    /**
     * Set by updateAddress. When true, updateUI also stores each entity it shows under
     * KEY_ADD_DATABASE_WEATHER in shared preferences.
     */
    private boolean saveToDatabase;   //flag for saving the weather data to preferences

    /**
     * Created in onCreateView with this fragment as its callback target. A load started before
     * onCreateView would find it null.
     */
    private WeatherLoader weatherPresenter;

    public int dayIndex = 0;
    /**
     * Creates a new instance for the given address.
     */
    public static WeatherHomeFragment newInstance(Address address, boolean hasAddressName) {
        WeatherHomeFragment fragment = new WeatherHomeFragment();
        Bundle bundle = new Bundle();
        // "Address" is read back in onCreateView. Both keys go into the bundle given to setArguments.
        bundle.putBoolean("Load", hasAddressName);
        bundle.putSerializable("Address", address);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Inflates the home layout and sets up the views.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The views are inflated first because initViews and every later update look them up or
        // use them through rootView.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        try {
            // Only a MainActivity provides offlineMode. Any other host, or an exception, leaves
            // offlineMode false.
            Context context = getContext();
            if (context instanceof MainActivity) {
                offlineMode = ((MainActivity) context).offlineMode;
            }
        } catch (Exception ex) {
        }
        // The fragment must be created with arguments holding "Address", as newInstance does.
        // initViews below reads this address to choose between the ad page and the weather page.
        address = (Address) getArguments().getSerializable("Address");
        // Runs after address is set, because initViews hides the weather layout when the address
        // is an ad view.
        initViews();

        // The lock text is hidden only when more than three addresses are saved. With no list, or
        // with three or fewer, it is visible.
        if (Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() > 3) {
            activity.getLockText().setVisibility(View.GONE);
        } else {
            activity.getLockText().setVisibility(View.VISIBLE);
        }

        // Created after the views exist. Its callbacks use swipeRefresh and the other views, so
        // they must not arrive before onCreateView.
        weatherPresenter = new WeatherLoader(this);
        return rootView;
    }

    /**
     * Shows the given address and loads its weather data.
     */

    public void updateAddress(Address newAddress, boolean saveToDB) {
        // A null address leaves the current address, flags and views unchanged.
        if(newAddress == null){
            return;
        }
        address = newAddress;
        saveToDatabase = saveToDB;

        // The flag is read before anything else changes and decides which of the two branches
        // below runs.
        boolean addressIsAdView = address.isAdView();
        assert (activity != null);
        if (Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() > 3) {
            activity.getLockText().setVisibility(View.GONE);
        } else {
            activity.getLockText().setVisibility(View.VISIBLE);
        }
        // The current-location entry may have no formatted name. It then gets the localized
        // "current location" text, which becomes the title and is later copied into the saved
        // entity.
        if ((address.getFormatted_address() == null || address.getFormatted_address().isEmpty()) && address.isCurrentAddress) {
            address.setFormatted_address(getContext().getString(R.string.txt_current_location));
        }

        activity.setCurrentTitle(address.getFormatted_address());
        // The ad branch resets the background to the default, hides the temperature toggle and
        // never loads weather.
        if (addressIsAdView) {
            weatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            adsScroll.fullScroll(ScrollView.FOCUS_UP);
            activity.loadBackground(WeatherUtils.defaultBackgroundResId);
            activity.setTemperatureToggleVisible(false);
        } else {
            activity.setTemperatureToggleVisible(true);
            weatherLayout.setVisibility(View.VISIBLE);
            adsLayout.setVisibility(View.GONE);
            // Without a geometry, the layout is switched to weather but nothing is loaded or
            // shown.
            if (address == null || address.getGeometry() == null) {
                return;
            }
            //update UI when exists weatherData
            WeatherEntity weatherData = ApplicationModules.getInstants().getWeatherData(getContext(), ApplicationModules.getAddressId(address));
            // Cached data is always shown at once. If it is older than 30 minutes a network load
            // is also started. For example, data saved 40 minutes ago is shown and reloaded. Data
            // saved 20 minutes ago is shown but not reloaded, because loadWeatherData's own
            // 15-minute check is skipped here.
            if (weatherData != null) {
                // if weatherData over 30mins, reload
                if (System.currentTimeMillis() - weatherData.getUpdatedTime() > 30 * 60 * 1000) {
                    loadWeatherData();
                }
                updateUI(weatherData);
            } else {
                // With no cache, loadWeatherData finds no stored entity and goes straight to the
                // network check.
                loadWeatherData();
            }
        }
    }

    /**
     * Attaches the shared banner and native ad views held in AppState to the containers for the
     * current mode. It uses the same isAdView test as updateAddress.
     */
    public void updateAdLayout() {
        if(address.isAdView()) {
            weatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            AdHelper.attachNativeAdView(homeNativeAds, AppState.mainBannerView);
            AdHelper.attachNativeAdView(adsTwo, AppState.pageBannerView);
            adsScroll.fullScroll(ScrollView.FOCUS_UP);
        } else {
            weatherLayout.setVisibility(View.VISIBLE);
            adsLayout.setVisibility(View.GONE);
            AdHelper.attachNativeAdView(adViewBottom, AppState.pageBannerView);
            // Prefers the app-install native ad and falls back to the content native ad when the
            // first one is null.
            AdHelper.attachNativeAdView(nativeAdsLayout, AppState.nativeAppInstallView != null ? AppState.nativeAppInstallView : AppState.nativeContentView);
        }
    }

    /**
     * Hides the rate button in offline mode.
     **/
    public void setOfflineMode(final boolean offline) {
        // offlineMode changes only once the views exist. initViews then applies the stored value
        // through setOfflineMode(offlineMode).
        if (rateButton != null) {
            offlineMode = offline;
            // The rate button is hidden while offline and shown again when back online.
            if (offline) {
                rateButton.setVisibility(View.GONE);
            } else {
                rateButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Load weatherData from latitude,longitude
     */
    private void loadWeatherData() {
        // Needs a full geometry with a location. Otherwise no request is made and the refresh
        // indicator is left as it is.
        if (address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null) {
            return;
        }
        double lng = address.getGeometry().getLocation().getLng();
        double lat = address.getGeometry().getLocation().getLat();
        DebugLog.loge("\nlatitude, longitude: " + lat + "," + lng);
        try {
            //refresh ui, when exists data in database
            WeatherEntity weatherEntity = ApplicationModules.getInstants().getWeatherData(getContext(), ApplicationModules.getAddressId(address));

            // Stored data younger than 15 minutes stops the load with no network call. It is drawn
            // only if this fragment has not shown any entity yet, and the spinner and location
            // click are reset either way.
            if (weatherEntity != null && System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 15 * 60 * 1000) {
                DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                if(this.weatherEntity == null) {
                    updateUI(weatherEntity);
                }
                swipeRefresh.setRefreshing(false);
                activity.setLocationClickable(true);
                return;
            }
            //check network state before call api.
            if (WeatherUtils.hasNetworkConnection(getContext())) {
                // The request is sent only when the device reports a network connection.
                WeatherUtils.showLoadingDialog(getContext(), getContext().getString(R.string.alert_loading_data));
                // The loading dialog shown above is dismissed in onWeatherResult or onWeatherError.
                weatherPresenter.loadWeather(lat, lng, 0L); //call api
            } else {
                // With no connection, the spinner stops and a "network not found" toast is shown.
                // The screen keeps whatever it showed before.
                swipeRefresh.setRefreshing(false);
                UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onRefresh() {
        // Shows the spinner for pull-to-refresh. loadWeatherData turns it off on the cache and
        // no-network paths, and the result and error callbacks turn it off after a request.
        swipeRefresh.setRefreshing(true);
        loadWeatherData();
        activity.setLocationClickable(true);
    }


    /**
     * Finds the views and sets their listeners.
     */
    public void initViews() {
        // Tapping the location row hands control to the activity's own location screen.
        locationClickLayout = (LinearLayout) rootView.findViewById(R.id.ll_click_location);
        locationClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openMyLocation();
            }
        });
        nativeAdsLayout = (LinearLayout) rootView.findViewById(R.id.ll_advanced_native_ads);
        homeNativeAds = (LinearLayout) rootView.findViewById(R.id.ll_native_home_page);
        adsTwo = (LinearLayout) rootView.findViewById(R.id.ll_ads_two);
        nativeAdView = (LinearLayout) rootView.findViewById(R.id.ll_native_adview);
        adViewBottom = (LinearLayout) rootView.findViewById(R.id.ll_AdView_Botton);
        nativeAdsBottom = (LinearLayout) rootView.findViewById(R.id.ll_native_adview_bottom);
        weatherLayout = (LinearLayout) rootView.findViewById(R.id.ll_home_weather);
        detailCurrentlyLayout = (LinearLayout) rootView.findViewById(R.id.ll_detail_currently);
        detailWeatherLayout = (LinearLayout) rootView.findViewById(R.id.ll_detail_weather_detail);
        adsLayout = (RelativeLayout) rootView.findViewById(R.id.ll_adsview);
        // The two detail buttons start hidden. updateUI shows them only if some value does not fit
        // its text view.
        weatherLayout.setVisibility(View.VISIBLE);
        detailCurrentlyLayout.setVisibility(View.GONE);
        detailWeatherLayout.setVisibility(View.GONE);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.red_strip);
        weatherScroll = (ScrollView) rootView.findViewById(R.id.scrollWeather);
        adsScroll = (ScrollView) rootView.findViewById(R.id.scroll_page_ads);
        assert (activity != null);

        detailCurrentlyButton = (TextView) rootView.findViewById(R.id.tv_detail_currently);
        detailWeatherButton = (TextView) rootView.findViewById(R.id.tv_detail_weather_detail);

        dateText = (TextView) rootView.findViewById(R.id.tvDate);

        hourText = (TextView) rootView.findViewById(R.id.tvHour);
        hourTypeText = (TextView) rootView.findViewById(R.id.tvHourType);

        temperatureText = (TextView) rootView.findViewById(R.id.tvTemperature);
        tempUnitText = (TextView) rootView.findViewById(R.id.tvTypeTemperature);

        summaryText = (TextView) rootView.findViewById(R.id.tvSummary);
        precipTypeImage = (ImageView) rootView.findViewById(R.id.ivPrecipType);
        rateButton = (ImageView) rootView.findViewById(R.id.iv_rate_home);
        shareButton = (ImageView) rootView.findViewById(R.id.iv_share_home);
        humidityText = (TextView) rootView.findViewById(R.id.tvHumidity);
        chanceOfRainText = (TextView) rootView.findViewById(R.id.tv_chance_of_rain);
        precipitationText = (TextView) rootView.findViewById(R.id.tvPrecipitation);
        apparentTempText = (TextView) rootView.findViewById(R.id.tvWillHome);
        sunriseText = (TextView) rootView.findViewById(R.id.tvSunrise);
        dewPointText = (TextView) rootView.findViewById(R.id.tvDewPoint);
        cloudCoverText = (TextView) rootView.findViewById(R.id.tvCloudCover);
        uvIndexText = (TextView) rootView.findViewById(R.id.tv_uv_index);
        pressureText = (TextView) rootView.findViewById(R.id.tvPressure);
        sunsetText = (TextView) rootView.findViewById(R.id.tvSunset);
        maxTempText = (TextView) rootView.findViewById(R.id.tvMaxTemperature);
        minTempText = (TextView) rootView.findViewById(R.id.tvMinTemperature);
        rainProbabilityText = (TextView) rootView.findViewById(R.id.tv_rain_probability);
        windText = (TextView) rootView.findViewById(R.id.tvWind);
        moonPhaseText = (TextView) rootView.findViewById(R.id.tv_moon_phases);
        weatherIcon = (ImageView) rootView.findViewById(R.id.ivWeatherHome);
        moonPhaseImage = (ImageView) rootView.findViewById(R.id.iv_moon_phases);
        dailyList = (RecyclerView) rootView.findViewById(R.id.rvDay);
        chartList = (RecyclerView) rootView.findViewById(R.id.rvChartDaily);
        hourlyList = (RecyclerView) rootView.findViewById(R.id.rvHour);
        TextView llMoreHour = (TextView) rootView.findViewById(R.id.llMoreHour);
        TextView llMoreDay = (TextView) rootView.findViewById(R.id.llMoreDay);

        // These ad containers stay hidden here. updateAdLayout fills the bottom banner and the
        // native container for the weather page.
        nativeAdView.setVisibility(View.GONE);
        nativeAdsBottom.setVisibility(View.GONE);
        adViewBottom.setVisibility(View.GONE);

        llMoreHour.setOnClickListener(this);
        llMoreDay.setOnClickListener(this);
        hourlyList.setOnClickListener(this);
        dailyList.setOnClickListener(this);
        detailCurrentlyButton.setOnClickListener(this);
        detailWeatherButton.setOnClickListener(this);
        // Both scroll views start at the top, whichever layout is visible.
        weatherScroll.fullScroll(ScrollView.FOCUS_UP);
        adsScroll.fullScroll(ScrollView.FOCUS_UP);
        // Pull-to-refresh works only at scroll position 0. At any other position the gesture
        // scrolls the page. updateUI later replaces this listener with an identical one.
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            public void onScrollChanged() {
                if (weatherScroll.getScrollY() == 0)
                    swipeRefresh.setEnabled(true);
                else
                    swipeRefresh.setEnabled(false);
            }
        });
        // Share and rate each delegate to a helper with the hosting activity or context.
        shareButton.setOnClickListener(v -> onShareClick(v));
        rateButton.setOnClickListener(v -> onRateClick(v));

        // Makes a fragment created for an ad address open on the ad page before any updateAddress
        // call.
        if(address != null && address.isAdView()) {
            weatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            adsScroll.fullScroll(ScrollView.FOCUS_UP);
        }

        // offlineMode may have been read from MainActivity before the views existed. Now that
        // rateButton is bound, this applies that value to it.
        setOfflineMode(offlineMode);
    }

    /**
     * Share app
     */
    private void onShareClick(final View v) {
        IntentHelper.shareApp(getActivity());
    }

    /**
     * Rate app
     */
    private void onRateClick(final View v) {
        WeatherUtils.rateApp(getContext());
    }

    /**
     * Handles a successful request and updates the UI.
     */
    @Override
    public void onWeatherResult(AddressRequestType type, String response, String tag) {
        // Every response first stops the loading dialog and the refresh spinner, whatever its
        // type.
        Log.e(getClass().getSimpleName(), "onWeatherResult: " + address.getFormatted_address());
        WeatherUtils.dismissLoadingDialog();
        swipeRefresh.setRefreshing(false);
        // Only weather responses are parsed here. super.onWeatherResult runs for every request type.
        if (type.equals(AddressRequestType.WEATHER_REQUEST)) {
            weatherPresenter.setLoading(false);
            // A response that parses to null leaves the screen and the stored data unchanged, but
            // the loader flag and location click are still reset.
            WeatherEntity weatherEntity = WeatherUtils.parseWeatherEntity(response);
            if (weatherEntity != null) {
                // The formatted address and the current time are stamped on the entity. The time
                // is what the 15- and 30-minute freshness checks compare against.
                weatherEntity.setAddressFormatted(address.getFormatted_address());
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                updateUI(weatherEntity);
                if (address != null) {
                    // add new data found to database

                    //true when no weather data is stored for this address yet
                    boolean isFirstAddWeatherData = ApplicationModules.getInstants().getWeatherData(getContext(), ApplicationModules.getAddressId(address)) == null;
                    ApplicationModules.getInstants().saveWeatherData(getContext(), ApplicationModules.getAddressId(address), weatherEntity);
                    if (isFirstAddWeatherData) {
                        // Widgets are refreshed only the first time weather is stored for this
                        // address id, not on later reloads.
                        WeatherUtils.updateWidgets(getContext());
                    }
                }
            }
            swipeRefresh.setRefreshing(false);
            activity.setLocationClickable(true);
        }
        // The superclass handler runs for every request type after the weather-specific work.
        super.onWeatherResult(type, response, tag);
    }

    /*
     * Update UI at Home fragment.
     * */
    private void updateUI(WeatherEntity entity) {
        // The temperature toggle is shown even when entity is null, before the null check returns.
        activity.setTemperatureToggleVisible(true);
        if(entity == null) return;

        if(saveToDatabase) {
            PreferenceHelper.saveObjectSPR(entity, "KEY_ADD_DATABASE_WEATHER", getContext());
        }
        DebugLog.logd("updateUI");
        // Stored before any view is filled, so computeChartData, the click handlers and the
        // settings callbacks all read this entity.
        weatherEntity = entity;
        // timezone + dst
        try {
            // The offset string is in hours. For example, "-4" gives -4 × 3,600,000 = -14,400,000
            // ms. A value that cannot be parsed keeps the previous timeOffset.
            timeOffset = (int) (Float.parseFloat(entity.getOffset()) * 60 * 60 * 1000);
        } catch (final NumberFormatException ignore) {
        }
        // For the current address, the device's time zone supplies the offset in daylight time.
        if (address.isCurrentAddress) {
            // The API offset is replaced only while the device zone is in daylight time. For
            // example, a raw offset of +1 h plus 1 h of DST gives 7,200,000. Outside DST the API
            // offset stays.
            TimeZone timeZone = TimeZone.getDefault();
            int timeZoneOffset = TimeZone.getDefault().getRawOffset();
            if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                timeZoneOffset += TimeZone.getDefault().getDSTSavings();
                if (timeOffset != timeZoneOffset) {
                    timeOffset = timeZoneOffset;
                }
            }
        }
        // Add address to list, or search from map address
        else {
            // Uses the entity's own zone id. TimeZone.getTimeZone returns GMT for an id it does
            // not know, and GMT has no daylight time, so the API offset then stays.
            TimeZone timeZone = TimeZone.getTimeZone(entity.getTimezone());
            int timeZoneOffset = timeZone.getRawOffset();
            if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                DebugLog.logd("--------\ninDaylightTime - TimeZone: " + entity.getTimezone() + "\n--------");
                timeZoneOffset += timeZone.getDSTSavings();
                if (timeOffset != timeZoneOffset) {
                    timeOffset = timeZoneOffset;
                }
            }
        }
        // Scrolls both pages back to the top so a newly shown address starts at its header.
        weatherScroll.fullScroll(ScrollView.FOCUS_UP);
        adsScroll.fullScroll(ScrollView.FOCUS_UP);
        currently = entity.getCurrently();

        // The icon is chosen from the API icon name. Any summary containing "Humid" replaces it
        // with the humidity drawable, and the same id is reused for precipTypeImage below.
        int iconResId = WeatherUtils.getIconResource(currently.getIcon());

        if (currently.getSummary().contains("Humid")) {
            iconResId = R.drawable.humidity;
        }

        timezone = entity.getTimezone();

        //get data to update ui at main.
        dateText.setText(DateFormatter.formatDateWithDayOfWeek(getContext(), timeOffset));
        // The time of the reading is shown here first. onClockTick below overwrites it with the
        // current time at the same offset.
        hourText.setText(DateFormatter.formatDateAtOffset(currently.getTime() * 1000L, timeOffset, "HH:mm"));
        summaryText.setText(WeatherUtils.translateSummary(currently.getSummary(), getContext()));

        // add all Hourly object to that collection.
        hourlyData = entity.getHourly().getData();

        // add all Daily object to that collection.
        dailyData = entity.getDaily().getData();
        // The daily list must hold at least one day. Index 0 supplies today's min/max, sunrise,
        // sunset and moon phase.
        today = dailyData.get(0);

        // Sunrise and sunset use "HH:mm" in 24-hour mode and "hh:mm a" in 12-hour mode, shifted by
        // timeOffset. The API gives epoch seconds, hence the × 1000.
        if (!isTimeFormat12h()) {
            sunriseText.setText(DateFormatter.formatDateAtOffset(entity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffset, "HH:mm"));
            sunsetText.setText(DateFormatter.formatDateAtOffset(entity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "HH:mm"));
        } else {
            sunriseText.setText(DateFormatter.formatDateAtOffset(entity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffset, "hh:mm a"));
            sunsetText.setText(DateFormatter.formatDateAtOffset(entity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "hh:mm a"));
        }

        onClockTick();

        // API temperatures are Fahrenheit. They are shown rounded as they are for F, and converted
        // with fahrenheitToCelsius for C.
        if (isTemperatureF()) {
            temperatureText.setText(String.valueOf(Math.round(currently.getTemperature())));
            minTempText.setText(String.valueOf(Math.round(today.getTemperatureMin())));
            maxTempText.setText(String.valueOf(Math.round(today.getTemperatureMax())));
            tempUnitText.setText("F");
        } else {
            // Rounded Celsius values from 1 to 9 get a leading zero. For example, 5.2 °C rounds to
            // 5 and shows "05", while 0, negative values and 10 or more are shown unpadded.
            if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10 & Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0) {
                temperatureText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
            } else {
                temperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
            }

            minTempText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin())));
            maxTempText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax())));
            tempUnitText.setText("C");
        }

        // Cloud cover
        cloudCoverText.setText(String.valueOf(Math.round(currently.getCloudCover() * 100)) + "%");

        weatherIcon.setImageResource(iconResId);

        // Humidity is a fraction. For example, 0.83 × 100 rounds to 83 and shows "83%".
        humidityText.setText(String.valueOf(Math.round(currently.getHumidity() * 100)) + "%");

        // Moon phases
        moonPhaseText.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(entity.getDaily().getData().get(0).getMoonPhase()), getContext()));
        // The moon phase arrives as a string and is parsed to a double for both the name and the
        // icon lookup.
        moonPhaseImage.setImageResource(WeatherUtils.getMoonPhaseIcon(Double.parseDouble(entity.getDaily().getData().get(0).getMoonPhase())));

        // The UV number is truncated, not rounded. For example, 6.8 shows as "6 (<level>)", with
        // the level text looked up from the unrounded value.
        int uvIndex = (int) currently.getUvIndex();
        String uvDescription = WeatherUtils.getUvIndexLevel(getContext(), currently.getUvIndex());
        uvIndexText.setText(uvIndex + " (" + uvDescription + ")");

        // PrecipType and PrecipProbability
        StringBuilder chanceRainStringBuilder = new StringBuilder();
        // Builds "(type) NN%" as one string, which is then set on both the chance-of-rain view and
        // the rain-probability view.
        chanceRainStringBuilder.append("(" + WeatherUtils.getPrecipTypeName(getContext(), currently.getPrecipType()) + ")");
        try {
            chanceRainStringBuilder.append(" ");
            // A null probability counts as "0". For example, "0.35" × 100 truncates to 35, giving
            // "(<type>) 35%".
            chanceRainStringBuilder.append((int) (Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability()) * 100));
        } catch (NumberFormatException e) {
            // A probability that cannot be parsed shows 0, so the text still ends in "%".
            chanceRainStringBuilder.append(" 0");
        }
        chanceRainStringBuilder.append("%");
        chanceOfRainText.setText(chanceRainStringBuilder.toString().trim());
        rainProbabilityText.setText(chanceRainStringBuilder.toString().trim());

        // Shows up to six decimals and drops trailing zeros. For example, 0.25 shows "0.25" and
        // 2.0 shows "2".
        DecimalFormat decimalFormat = new DecimalFormat("#0.######");
        // Dew point & Apparent temperature
        if (isTemperatureF()) {
            dewPointText.setText(String.valueOf(Math.round(currently.getDewPoint())));
            apparentTempText.setText(String.valueOf(Math.round(currently.getApparentTemperature())));
        } else {
            dewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint()))));
            apparentTempText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature()))));
        }

        updateWindSpeedText();

        // The precipitation unit defaults to mm when no preference is stored. Any other stored
        // value shows the unconverted intensity with the inch label.
        if (SharedPreference
                .getString(getContext(),
                        "PRECIPITATION_UNIT",
                        Precipitation.mm.toString())
                .equals(Precipitation.mm.toString())) {
            precipitationText.setText(
                    String.valueOf(
                            decimalFormat.format(WeatherUtils.toMillimeters(currently.getPrecipIntensity())) + " "
                            + getContext().getString(R.string.unit_mm)));
        } else {
            precipitationText.setText(decimalFormat.format((currently.getPrecipIntensity())) + " "
                            + getContext().getString(R.string.unit_in));
        }

        // Pressure
        pressureText.setText(WeatherUtils.formatPressure(getContext(), currently.getPressure()));

        // A new hourly adapter is built on each update so it picks up the current offset,
        // temperature unit and time format. This fragment is passed twice, once for each listener
        // role.
        hourlyAdapter = new HourlyAdapter(getContext(), hourlyData, timeOffset,
                isTemperatureF(), isTimeFormat12h(), this, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        hourlyList.setLayoutManager(layoutManager);
        hourlyList.setItemAnimator(new DefaultItemAnimator());
        hourlyList.setAdapter(hourlyAdapter);
        hourlyAdapter.notifyDataSetChanged();

        // Daily adapter
        setupDailyList();

        // set icon precipitation image
        precipTypeImage.setImageResource(iconResId);

        // The activity background follows the current icon, and the "more" screens receive the
        // same resource id.
        activity.loadBackground(WeatherBackgrounds.getBackgroundResId(currently.getIcon()));

        // The listener set earlier (in initViews or the last update) is replaced, so one runs.
        weatherScroll.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        // Removing the old listener first keeps the registrations from piling up, one per update.
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            public void onScrollChanged() {
                if (weatherScroll.getScrollY() == 0)
                    swipeRefresh.setEnabled(true);
                else
                    swipeRefresh.setEnabled(false);
            }
        });

        // Posted so the check runs after the new texts are laid out. Truncation can only be
        // measured once the views have their final size.
        summaryText.post(() -> updateDetailCurrentVisibility());
        scheduleDetailWeatherCheck();
        // May reset the hourly list to its first item, depending on
        // WeatherUtils.shouldScrollHourlyToStart.
        scrollHourlyIfNeeded();
    }

    /**
     * The "currently" detail button is visible only when the summary, wind or rain text is
     * truncated. If all three fit, it is hidden.
     */
    private void updateDetailCurrentVisibility() {
        boolean summaryVisible = WeatherUtils.isTextTruncated(summaryText);
        boolean windVisible = WeatherUtils.isTextTruncated(windText);
        boolean rainVisible = WeatherUtils.isTextTruncated(rainProbabilityText);
        if (!summaryVisible && !windVisible && !rainVisible) {
            detailCurrentlyLayout.setVisibility(View.GONE);
            return;
        }
        detailCurrentlyLayout.setVisibility(View.VISIBLE);
    }

    private void scheduleDetailWeatherCheck() {
        // Hidden first because checkDetailWeatherVisibility only ever shows the layout. Without
        // this, a layout shown for a previous address would stay visible.
        detailWeatherLayout.setVisibility(View.GONE);
        // The Handler is created on the calling thread, so the check runs on that looper once the
        // pending layout has been done.
        new Handler().post(() -> checkDetailWeatherVisibility());
    }

    /**
     * Shows the weather-detail button as soon as any one of these eleven values is truncated.
     */
    private void checkDetailWeatherVisibility() {
        if (WeatherUtils.isTextTruncated(humidityText) || WeatherUtils.isTextTruncated(chanceOfRainText)
            || WeatherUtils.isTextTruncated(precipitationText)
            || WeatherUtils.isTextTruncated(apparentTempText)
            || WeatherUtils.isTextTruncated(sunriseText) || WeatherUtils.isTextTruncated(dewPointText)
            || WeatherUtils.isTextTruncated(cloudCoverText) || WeatherUtils.isTextTruncated(uvIndexText)
            || WeatherUtils.isTextTruncated(pressureText) || WeatherUtils.isTextTruncated(moonPhaseText)
            || WeatherUtils.isTextTruncated(sunsetText)) {
            detailWeatherLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used by updateUI and onDayChanged. It formats the speed in the stored unit and appends the
     * compass direction.
     */
    private void updateWindSpeedText() {
        if(currently == null) return;

        StringBuilder windStringBuilder = new StringBuilder();
        // The preference defaults to Kmh, and each branch re-reads it. A value matching none of
        // Kmh, Ms, Knot or Fts falls through to the unconverted speed with the distance_mi label.
        if (SharedPreference
                .getString(getContext(),
                        "WIND_SPEED_UNIT",
                        WindSpeed.Kmh.toString())
                .equals(WindSpeed.Kmh.toString())) {
            windStringBuilder.append(String.valueOf(Math.round(WeatherUtils.toKmh(currently.getWindSpeed()))));
            windStringBuilder.append(" ");
            windStringBuilder.append(getContext().getString(
                    R.string.distance_km));
        } else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT",
                WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
            windStringBuilder.append(String.valueOf(Math.round(WeatherUtils.toMetersPerSecond(currently.getWindSpeed()))));
            windStringBuilder.append(" ");
            windStringBuilder.append(getContext().getString(
                    R.string.distance_ms));
        } else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT",
                WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
            windStringBuilder.append(String.valueOf(Math.round(WeatherUtils.toKnots(currently.getWindSpeed()))));
            windStringBuilder.append(" ");
            windStringBuilder.append(getContext().getString(
                    R.string.distance_knot));
        } else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT",
                WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
            windStringBuilder.append(String.valueOf(Math.round(WeatherUtils.toFeetPerSecond(currently.getWindSpeed()))));
            windStringBuilder.append(" ");
            windStringBuilder.append(getContext().getString(
                    R.string.distance_fts));
        } else {
            windStringBuilder.append(String.valueOf(Math.round(currently.getWindSpeed())));
            windStringBuilder.append(" ");
            windStringBuilder.append(getContext().getString(
                    R.string.distance_mi));
        }

        windStringBuilder.append(", ");

        // The direction comes from the wind bearing. For example, a Kmh speed gives text of the
        // form "12 km, <direction>", using the localized labels.
        windStringBuilder.append(WeatherUtils.getWindDirection(currently.getWindBearing(), getContext()));

        windText.setText(windStringBuilder.toString());
    }

    private void scrollHourlyIfNeeded() {
        // Whether to reset is decided by WeatherUtils. The scroll is posted so it runs after the
        // new adapter has laid out.
        if (WeatherUtils.shouldScrollHourlyToStart(getContext())) {
            try {
                hourlyList.post(() -> scrollHourlyToStart());
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void scrollHourlyToStart() {
        hourlyList.scrollToPosition(0);
    }


    /*
     * Setup daily list layout and value of adapter.
     * */
    public void setupDailyList() {
        try {
            // Daily adapter
            dailyAdapter = new DailyAdapter(getContext(), dailyData, timezone, this);
            LinearLayoutManager dailyLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            dailyList.setLayoutManager(dailyLayoutManager);
            dailyList.setItemAnimator(new DefaultItemAnimator());
            dailyList.setAdapter(dailyAdapter);

            // The chart is rebuilt together with the daily list, so both always show the same days
            // in the same unit.
            computeChartData();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On API 24 and above, each day reserves at least 56 dp. For example, 8 days give
                // a minimum width of 448 dp in pixels.
                dailyList.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }

    }

    /*
     * Calculation data for card chart.
     * */
    public void computeChartData() {

        // Reads weatherEntity rather than dailyData. With no daily data, the chart is left as it
        // was.
        if(weatherEntity == null || weatherEntity.getDaily() == null || weatherEntity.getDaily().getData().isEmpty()) {
            return;
        }
        // Largest rounded max−min spread over all days. Every bar is scaled against it.
        int maxValue = 0;
        ArrayList<ChartItem> items = new ArrayList<ChartItem>();
        int highestMax = 0;
        int lowestMin = 0;
        for (DataDay day : weatherEntity.getDaily().getData()) {
            double tMax = day.getTemperatureMax();
            double tMin = day.getTemperatureMin();

            // Convert to Celsius when Fahrenheit is not selected
            if (!isTemperatureF()) {
                tMax = WeatherUtils.fahrenheitToCelsius(tMax);
                tMin = WeatherUtils.fahrenheitToCelsius(tMin);
            }
            // Rounded first, so ranges and extremes are whole degrees. For example, 71.6/58.2
            // becomes 72/58, giving a range of 14.
            double max = Math.round(tMax);
            double min = Math.round(tMin);
            int range = (int) Math.abs(max - min);
            if (maxValue < range) {
                maxValue = range;
            }

            // highestMax starts at 0, so the second clause lets a negative maximum seed it when
            // every day is below zero. For example, maxima of -3 then -1 give highestMax = -3, then
            // -1. After that, only a larger maximum replaces it.
            if (highestMax < max || (highestMax == 0 && max < 0)) {
                highestMax = (int) max;
            }

            // lowestMin is the lowest rounded daily minimum; the first day, added below, seeds it.
            if (items.isEmpty() || lowestMin > min) {
                lowestMin = (int) min;
            }

            // Each day keeps its own range and rounded min/max. The shared extremes are added in
            // the next loop, once all days are known.
            items.add(new ChartItem(range, (int) min, (int) max));
        }

        // The loop above must finish first. Only then are maxRange, lowestMin and highestMax final
        // for every day.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).maxRange = maxValue;
            items.get(i).lowTemperature = lowestMin;
            items.get(i).highTemperature = highestMax;
        }

        int maxHeight = 0;
        for (int i = 0; i < items.size(); i++) {
            ChartItem item = items.get(i);
            // Integer pixels per degree is 120 dp ÷ maxRange. A day's height is its range plus its
            // distance below the week's highest max, in degrees. For example, 360 px ÷ 10 = 36 px,
            // and a range of 6 with a max 3 below the top gives 36 × 6 + 36 × 3 = 324. If maxRange
            // is 0, the division throws ArithmeticException, which setupDailyList logs.
            int temperatureHeight = (UtilsLib.convertDPtoPixel(getContext(), 120) / item.maxRange) * item.range
                    + (UtilsLib.convertDPtoPixel(getContext(), 120) / item.maxRange)
                    * (Math.abs((int) (item.highTemperature - item.maxTemperature)));

            if (maxHeight < temperatureHeight) {
                maxHeight = temperatureHeight;
            }
        }

        // The tallest bar plus 55 dp becomes the shared height.
        maxHeight = maxHeight + UtilsLib.convertDPtoPixel(getContext(), 55);

        for (int i = 0; i < items.size(); i++) {
            // Every item gets the same height, so all chart cells line up.
            items.get(i).chartHeight = maxHeight;
        }

        // Setup chart
        setupChart(items);
    }

    /*
     * Setup chart layout and value adapter.
     * */
    public void setupChart(ArrayList<ChartItem> chartItems) {

        // Uses a horizontal layout like the daily list. The same 56 dp-per-day minimum width keeps
        // the chart columns in step with the daily list.
        DailyChartAdapter dailyChartAdapter = new DailyChartAdapter(getContext(), chartItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        chartList.setLayoutManager(layoutManager);

        chartList.setItemAnimator(new DefaultItemAnimator());
        chartList.setAdapter(dailyChartAdapter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            chartList.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
        }
    }


    // Refreshes the temperature values and lists after a unit change.
    @Override
    public void onUnitChanged() {
        // Only the temperature views are redrawn here. Wind, pressure and precipitation have their
        // own callbacks.
        super.onUnitChanged();

        // Uses the same F/C logic and leading-zero rule as updateUI, applied to the stored
        // currently and today.
        if(isTemperatureF()) {
            apparentTempText.setText("" + Math.round(currently.getApparentTemperature()));
            temperatureText.setText("" + Math.round(currently.getTemperature()));
            minTempText.setText("" + Math.round(today.getTemperatureMin()));
            maxTempText.setText("" + Math.round(today.getTemperatureMax()));
            tempUnitText.setText("F");
            dewPointText.setText("" + Math.round(currently.getDewPoint()));
        } else {
            dewPointText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint())));
            apparentTempText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature())));
            minTempText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin())));
            maxTempText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax())));
            tempUnitText.setText("C");

            if(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10 & Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0) {
                temperatureText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
            } else {
                temperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
            }
        }

        // The hourly list gets a new adapter so its rows show the new unit. It keeps the existing
        // layout manager.
        hourlyAdapter = new HourlyAdapter(getContext(), hourlyData, timeOffset, isTemperatureF(), isTimeFormat12h(), this, this);
        hourlyList.setAdapter(hourlyAdapter);
        hourlyAdapter.notifyDataSetChanged();
        // Posted for the same reason as in updateUI: a text's length changes with the unit, so
        // truncation is measured after layout.
        summaryText.post(() -> refreshDetailCurrentVisibility());
        // Rebuilds the daily list and the chart so both show the new unit.
        setupDailyList();
    }

    /**
     * Same test as updateDetailCurrentVisibility, run after a unit change.
     */
    private void refreshDetailCurrentVisibility() {
        boolean summaryVisible = WeatherUtils.isTextTruncated(summaryText);
        boolean windVisible = WeatherUtils.isTextTruncated(windText);
        boolean rainVisible = WeatherUtils.isTextTruncated(rainProbabilityText);
        if (!summaryVisible && !windVisible && !rainVisible) {
            detailCurrentlyLayout.setVisibility(View.GONE);
            return;
        }
        detailCurrentlyLayout.setVisibility(View.VISIBLE);
    }

    // Refreshes the precipitation text in the selected unit.
    @Override
    public void onHourChanged() {
        super.onHourChanged();

        // Uses the same mm/inch rule and six-decimal format as updateUI.
        DecimalFormat decimalFormat = new DecimalFormat("#0.######");
        if (SharedPreference
                .getString(getContext(),
                        "PRECIPITATION_UNIT",
                        Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
            precipitationText.setText(
                    String.valueOf(decimalFormat.format(WeatherUtils.toMillimeters(currently.getPrecipIntensity()))
                            + " " + getContext().getString(R.string.unit_mm)));
        } else {
            precipitationText.setText(decimalFormat.format(
                        currently.getPrecipIntensity()) + " " + getContext().getString(R.string.unit_in));
        }
    }

    // Refreshes the pressure text.
    @Override
    public void onCityChanged() {
        super.onCityChanged();
        // Reformats the stored pressure. Before the first load it uses the default Currently.
        pressureText.setText(WeatherUtils.formatPressure(
                getContext(), currently.getPressure()));
    }

    // Refreshes the wind speed text.
    @Override
    public void onDayChanged() {
        super.onDayChanged();
        // Rebuilds the whole wind string from the stored currently and the current unit
        // preference.
        updateWindSpeedText();
    }

    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();

        // timezone is set only by updateUI, so this skips all work until data has been shown and
        // weatherEntity exists.
        if (timezone != null) {
            if (!isTimeFormat12h()) {
                sunriseText.setText(DateFormatter.formatDateAtOffset(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffset, "HH:mm"));
                sunsetText.setText(DateFormatter.formatDateAtOffset(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "HH:mm"));
            } else {
                sunriseText.setText(DateFormatter.formatDateAtOffset(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffset, "hh:mm a"));
                sunsetText.setText(DateFormatter.formatDateAtOffset(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "hh:mm a"));
            }

            // Redraws the clock in the new format before the hourly rows are rebuilt.
            onClockTick();
            // A new adapter is needed because the time format is passed in at construction.
            hourlyAdapter = new HourlyAdapter(getContext(), hourlyData, timeOffset, isTemperatureF(), isTimeFormat12h(), this, this);
            hourlyList.setAdapter(hourlyAdapter);
            hourlyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDateFormatChanged() {
        super.onDateFormatChanged();
        // Redraws the date with the stored offset. That offset is 0 before the first load.
        dateText.setText(DateFormatter.formatDateWithDayOfWeek(getContext(), timeOffset));
    }

    // call back when data is error
    @Override
    public void onWeatherError(AddressRequestType type, int id, String message) {
        // The dialog and spinner stop for every failed request type, before the weather-specific
        // handling.
        WeatherUtils.dismissLoadingDialog();
        swipeRefresh.setRefreshing(false);
        Log.e(getClass().getSimpleName(), "onWeatherError: " + address.getFormatted_address());

        // Only weather failures reset the loader flag and show a toast. An empty message shows no
        // toast.
        if (type.equals(AddressRequestType.WEATHER_REQUEST)) {
            weatherPresenter.setLoading(false);
            activity.setLocationClickable(true);
            swipeRefresh.setRefreshing(false);
            if (!message.isEmpty()) {
                showToast(message);
            }
        }

        // After a failed load, stored data for this address is shown, but only if the fragment has
        // not shown any entity yet.
        if(address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            double lng = address.getGeometry().getLocation().getLng();
            double lat = address.getGeometry().getLocation().getLat();

            WeatherEntity weatherEntity = ApplicationModules.getInstants().getWeatherData(getContext(), ApplicationModules.getAddressId(address));
            if(weatherEntity != null && this.weatherEntity == null) {
                updateUI(weatherEntity);
            }
        }

        // The superclass handler runs last, for every request type.
        super.onWeatherError(type, id, message);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // Volley transport errors also stop the spinner.
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Handles clicks on the "more" and detail views.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The daily screen gets the whole daily list, the zone, the offset and the background,
            // so it needs no reload.
            case R.id.llMoreDay:
                // The fragment opens only after daily data has loaded.
                if (dailyData.size() != 0) {
                    activity.dailyFragment = new DailyWeatherFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_DAY", dailyData);
                    bundle.putString("KEY_TIMEZONE", timezone);
                    bundle.putInt("KEY_OFFSET", timeOffset);
                    bundle.putInt("KEY_BACKGROUND", WeatherBackgrounds.getBackgroundResId(currently.getIcon()));
                    bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    activity.dailyFragment.setArguments(bundle);
                    // The navigation drawer is locked closed while the detail screen is open.
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    activity.showFragment(activity.dailyFragment, true);
                }
                break;

            case R.id.llMoreHour:
                // The hourly screen gets both the hourly and the daily lists and opens only after
                // hourly data has loaded.
                if (hourlyData.size() != 0) {
                    activity.chartFragment = new HourlyDayFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_HOURLY", hourlyData);
                    bundle.putSerializable("KEY_DAY", dailyData);
                    bundle.putString("KEY_TIMEZONE", timezone);
                    bundle.putInt("KEY_OFFSET", timeOffset);
                    bundle.putInt("KEY_BACKGROUND", WeatherBackgrounds.getBackgroundResId(currently.getIcon()));
                    bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    activity.chartFragment.setArguments(bundle);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    activity.showFragment(activity.chartFragment, true);
                }
                break;

            case R.id.tv_detail_currently:
                // Both detail buttons share one dialog helper, created on first use.
                if (detailDialog == null) {
                    detailDialog = new WeatherDetailDialog();
                }
                // The dialog receives the stored currently, the offset and today, so it matches
                // what the home screen shows.
                detailDialog.showCurrentlyDialog(getContext(),currently,timeOffset, today);
                break;

            case R.id.tv_detail_weather_detail:
                if (detailDialog == null) {
                    detailDialog = new WeatherDetailDialog();
                }
                detailDialog.showWeatherDetailDialog(getContext(),
                        weatherEntity, currently, timeOffset);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemSelected(View view, int position, boolean isAll) {
        // Only day-of-week taps open the hourly view. position indexes the entity's daily list.
        if (view.getId() == R.id.tv_day_of_week) {
            try {
                if (weatherEntity != null) {
                    String addressName = address.getFormatted_address();

                    // The day's time and the address coordinates are passed so the hourly screen
                    // can load that day's data for the same place.
                    double lat = address.getGeometry().getLocation().getLat();
                    double lng = address.getGeometry().getLocation().getLng();
                    long time = weatherEntity.getDaily().getData().get(position).getTime();
                    activity.hourlyFragment = HourlyWeatherFragment.newInstance(addressName, timezone, lat, lng, time);
                    // The current-location flag is passed on so the hourly screen treats the place
                    // as the current location.
                    if (address.isCurrentAddress) {
                        activity.hourlyFragment.setUseCurrentAddress(true);
                    }
                    activity.hourlyFragment.setDayData(weatherEntity.getDaily().getData().get(position));
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    activity.showFragment(activity.hourlyFragment, true);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    @Override
    public void onViewToggled(View v, boolean isChecked) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Updates the clock text for the current time offset.
    @Override
    public void onClockTick() {
        try {
            // The 24-hour format shows "HH:mm" and clears the AM/PM label.
            if (!isTimeFormat12h()) {
                hourText.setText(DateFormatter.formatNowAtOffset(timeOffset, "HH:mm"));
                hourTypeText.setText("");
            } else {
                // The 12-hour format splits the time: "hh:mm" goes in hourText and the AM/PM
                // marker ("a") goes in hourTypeText.
                hourText.setText(DateFormatter.formatNowAtOffset(timeOffset, "hh:mm"));
                hourTypeText.setText(DateFormatter.formatNowAtOffset(timeOffset, "a"));
            }
        } catch (Exception e) {

        }
    }
}
