/*
 * Shows a list of daily forecast entries handed in through the fragment's arguments, under a
 * toolbar with the address name, a bottom ad banner and an optional dark overlay. onCreateView
 * inflates the layout and calls initViews, which reads the days, offset, time zone and address
 * from the bundle, copies the days into dailyList and wraps that list in a WeatherDetailsAdapter.
 * onUnitChanged and onDayChanged build a new adapter over the same dailyList so the current unit
 * and time-format settings take effect.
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
import com.evlavan.live.weather.forecast.weather.AppState;
import com.utility.SharedPreference;

import java.util.ArrayList;

public class DailyWeatherFragment extends WeatherInfoFragment {
    private View rootView;
    private Toolbar toolbar;
    private TextView addressNameView;
    private ListView dailyListView;
    private ImageView darkBackgroundView;
    /**
     * The list the adapter holds; updateDayList refills it in place, so every adapter built here
     * reads this same list object.
     */
    private ArrayList<Object> dailyList = new ArrayList<Object>();
    private LinearLayout bottomBannerLayout;
    private String timeZone;
    private int offset = 0;
    private WeatherDetailsAdapter adapter;

    private String addressName;
    /**
     * initViews replaces this list with the bundle value, so the empty list set here is only seen
     * if that never runs.
     */
    private ArrayList<DataDay> dayList = new ArrayList<DataDay>();

    public DailyWeatherFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_day, container, false);
        // Bumps the shared AppState counter once per view creation, so each recreation of the view
        // counts again.
        AppState.counter++;
        initViews();
        return rootView;
    }

    private void updateDayList() {
        dailyList.clear();
        // dayList must be non-null here, since addAll of null throws NullPointerException; that
        // happens when the bundle has no KEY_DAY entry.
        dailyList.addAll(dayList);
    }

    private void initViews() {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_daily);
        addressNameView = (TextView) rootView.findViewById(R.id.tv_address_name);
        dailyListView = (ListView) rootView.findViewById(R.id.lvDay);
        bottomBannerLayout = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        darkBackgroundView = (ImageView) rootView.findViewById(R.id.iv_dark_background);

        ((android.support.v7.app.AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((android.support.v7.app.AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((android.support.v7.app.AppCompatActivity) getContext()).getSupportActionBar().setHomeButtonEnabled(true);

        // The banner does not depend on the bundle, so it is attached before the arguments are
        // read.
        updateBottomBanner();

        //Get from bundle:
        Bundle bundle = getArguments();
        // getArguments() must be non-null and KEY_DAY must hold a list of DataDay; the cast is
        // unchecked.
        dayList = (ArrayList<DataDay>) bundle.getSerializable("KEY_DAY");
        offset = bundle.getInt("KEY_OFFSET");
        timeZone = bundle.getString("KEY_TIMEZONE");
        addressName = bundle.getString("KEY_ADDRESS_NAME");

        addressNameView.setText(addressName);
        updateDayList();

        // The hourly slot is null and dailyList goes in the day slot, so this adapter gets day
        // rows only.
        adapter = new WeatherDetailsAdapter(getActivity(), null, dailyList, timeZone, offset, AppState.dayFragmentTag, isTemperatureF(), isTimeFormat12h());

        dailyListView.setAdapter(adapter);
        // With no days the list is hidden and the host activity swaps to the search-location
        // background instead.
        if (dailyList.size() == 0) {
            dailyListView.setVisibility(View.GONE);
            activity.loadBackground(R.drawable.bg_search_location);
        } else {
            dailyListView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        updateDarkBackground();
    }

    public void updateDarkBackground() {
        // The preference defaults to false, so the overlay stays hidden unless the key was stored
        // as true.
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

        // The unit and time-format flags are passed to the constructor, so a new adapter is built
        // to pick up the current values.
        adapter = new WeatherDetailsAdapter(getActivity(), null, dailyList, timeZone, offset, AppState.dayFragmentTag, isTemperatureF(), isTimeFormat12h());

        dailyListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDayChanged() {
        super.onDayChanged();

        // Same rebuild as onUnitChanged; the lists are not read again from the bundle.
        adapter = new WeatherDetailsAdapter(getActivity(), null, dailyList, timeZone, offset, AppState.dayFragmentTag, isTemperatureF(), isTimeFormat12h());

        dailyListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
