/*
 * Shows hourly forecast rows for one location from lists handed in through the fragment's
 * arguments, and takes the moon phase from the first day in a second list. initViews reads
 * KEY_HOURLY and KEY_DAY, copies the hours into hourlyList, then builds a WeatherDetailsAdapter
 * over both lists with the time zone, offset and the current unit and 12/24 h settings.
 * onUnitChanged, onDayChanged and onTimeFormatChanged each build a new adapter over the same two
 * lists. An empty hourly list hides the list and has the host activity show the search-location
 * background.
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
import com.evlavan.live.weather.forecast.helper.AdHelper;
import com.evlavan.live.weather.forecast.models.weather.DataDay;
import com.evlavan.live.weather.forecast.models.weather.DataHour;
import com.evlavan.live.weather.forecast.weather.AppState;
import com.utility.SharedPreference;

import java.util.ArrayList;

public class HourlyDayFragment extends WeatherInfoFragment {
    private View rootView;
    private Toolbar toolbar;
    private TextView addressNameView;
    private ListView hourlyListView;
    private TextView hourlyTimeView;
    private ImageView darkBackgroundView;
    private String addressName;
    private String timeZone;
    /**
     * The list the adapter holds; updateHourlyList refills it in place so adapters keep reading
     * the same object.
     */
    private ArrayList<Object> hourlyList = new ArrayList<Object>();
    /**
     * Cast straight from the bundle in initViews, so it may hold any element type; its first
     * element is used as a DataDay.
     */
    private ArrayList<Object> dayList = new ArrayList<Object>();
    /**
     * May become null when the bundle has no KEY_HOURLY entry; updateHourlyList checks for that.
     */
    private ArrayList<DataHour> hourlyDataList = new ArrayList<DataHour>();

    private WeatherDetailsAdapter adapter;
    private LinearLayout bottomBannerLayout;
    private int offset = 0;

    public HourlyDayFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
        // Bumps the shared AppState counter once per view creation.
        AppState.counter++;
        initViews();

        return rootView;
    }

    private void updateHourlyList() {
        // With no hourly data the copy is skipped and hourlyList keeps its old contents, empty on
        // first creation, which leads to the empty-list branch in initViews.
        if (hourlyDataList == null) {
            return;
        }

        hourlyList.clear();
        hourlyList.addAll(hourlyDataList);
    }

    private void initViews() {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_hourly);
        addressNameView = (TextView) rootView.findViewById(R.id.tv_address_name);
        hourlyTimeView = (TextView) rootView.findViewById(R.id.tv_hourly_time);
        hourlyListView = (ListView) rootView.findViewById(R.id.lvHour);
        bottomBannerLayout = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        darkBackgroundView = (ImageView) rootView.findViewById(R.id.iv_dark_background);

        ((android.support.v7.app.AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((android.support.v7.app.AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((android.support.v7.app.AppCompatActivity) getContext()).getSupportActionBar().setHomeButtonEnabled(true);

        updateBottomBanner();

        //Get from bundle:
        Bundle bundle = getArguments();
        hourlyDataList = (ArrayList<DataHour>) bundle.getSerializable("KEY_HOURLY");
        // This value is not null-checked; setMoonPhase below reads its first element, so it must
        // be non-null and non-empty.
        dayList = (ArrayList<Object>) bundle.getSerializable("KEY_DAY");
        // The copy runs right after reading so hourlyList is filled before the adapter is built.
        updateHourlyList();

        timeZone = bundle.getString("KEY_TIMEZONE");
        offset = bundle.getInt("KEY_OFFSET");
        addressName = bundle.getString("KEY_ADDRESS_NAME");
        addressNameView.setText(addressName);
        // The title here is the plain hourly string with no date appended.
        hourlyTimeView.setText(getContext().getString(R.string.title_hourly_weather));

        // Both lists are passed, hours as rows and days as the second list, tagged with the hour
        // fragment tag.
        adapter = new WeatherDetailsAdapter(getActivity(), hourlyList, dayList, timeZone, offset, AppState.hourFragmentTag, isTemperatureF(), isTimeFormat12h());
        // Only the first day's moon phase is used; if that element is not a DataDay the cast
        // throws ClassCastException.
        adapter.setMoonPhase(((DataDay) dayList.get(0)).getMoonPhase());
        hourlyListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The visibility check follows the notify; with zero hours the list is hidden and the
        // activity loads the search-location background.
        if (hourlyList.size() == 0) {
            hourlyListView.setVisibility(View.GONE);
            activity.loadBackground(R.drawable.bg_search_location);
        } else {
            hourlyListView.setVisibility(View.VISIBLE);
        }
        updateDarkBackground();
    }

    public void updateDarkBackground() {
        // The preference defaults to false, so the overlay shows only when the key was stored as
        // true.
        if (!SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false)) {
            darkBackgroundView.setVisibility(View.GONE);
        } else {
            darkBackgroundView.setVisibility(View.VISIBLE);
        }
    }


    public void updateBottomBanner() {
        AdHelper.attachNativeAdView(bottomBannerLayout, AppState.promoBannerView);
    }

    @Override
    public void onUnitChanged() {
        super.onUnitChanged();

        // The unit flag is fixed at construction, so a fresh adapter is built over the unchanged
        // lists.
        adapter = new WeatherDetailsAdapter(getActivity(), hourlyList, dayList, timeZone, offset, AppState.hourFragmentTag, isTemperatureF(), isTimeFormat12h());
        hourlyListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDayChanged() {
        super.onDayChanged();

        // Same rebuild as onUnitChanged; no list is read again from the bundle.
        adapter = new WeatherDetailsAdapter(getActivity(), hourlyList, dayList, timeZone, offset, AppState.hourFragmentTag, isTemperatureF(), isTimeFormat12h());
        hourlyListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        // On every 12/24 h change the adapter is rebuilt with the settings current at that moment.
        adapter = new WeatherDetailsAdapter(getActivity(), hourlyList, dayList, timeZone, offset, AppState.hourFragmentTag, isTemperatureF(), isTimeFormat12h());
        hourlyListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
