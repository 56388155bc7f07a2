/*
 * Settings screen for widgets with five switches that read and write WidgetSettings values. A row
 * opens ChangeOpacityFragment in fragment_container, and a frame holds a banner ad. onCreate binds
 * the views and sets up the toolbar with an up arrow. It then copies the saved values into the
 * switches and applies the dark background preference. Each switch writes its new value as soon as
 * it is toggled, and only the show-setting switch also refreshes placed widgets. The toolbar title
 * changes when the opacity fragment opens and is restored when a back-stack entry is popped.
 */
package com.evlavan.live.weather.forecast.widget_guide;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.evlavan.live.weather.forecast.FeatureFlags;
import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.helper.ConfigChangeHandler;
import com.evlavan.live.weather.forecast.helper.FragmentNavigator;
import com.evlavan.live.weather.forecast.helper.AdHelper;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.weather.AppState;
import com.evlavan.live.weather.forecast.widgets.WidgetSettings;
import com.utility.SharedPreference;

public class AppWidgetSettingActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.switch_show_setting_on_widget)
    SwitchCompat switchShowSettingOnWidget;
    @BindView(R.id.switch_open_calendar)
    SwitchCompat switchOpenCalendar;
    @BindView(R.id.switch_open_alarm)
    SwitchCompat switchOpenAlarm;
    @BindView(R.id.fr_ads_container)
    FrameLayout frAdsContainer;
    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;
    @BindView(R.id.iv_arrow_widget_opacity)
    AppCompatImageView ivArrowWidgetOpacity;
    @BindView(R.id.tv_change_opacity)
    TextView tvChangeOpacity;
    @BindView(R.id.tv_show_setting_option)
    TextView tvShowSettingOption;
    @BindView(R.id.tv_open_calendar)
    TextView tvOpenCalendar;
    @BindView(R.id.tv_open_alarm)
    TextView tvOpenAlarm;
    @BindView(R.id.switch_show_current_location)
    SwitchCompat switchShowCurrentLocation;
    @BindView(R.id.switch_show_date_time)
    SwitchCompat switchShowDateTime;
    @BindView(R.id.tv_show_current_location)
    TextView tvShowCurrentLocation;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ConfigChangeHandler before anything else uses it, so this
        // activity's resources and strings are read through that wrapper.
        super.attachBaseContext(ConfigChangeHandler.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_widget_settings);
        // Must follow setContentView, since it looks views up in the inflated layout. It must also
        // precede loadSwitchStates and applyDarkBackground, which use the bound fields and would
        // hit null otherwise.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Binding has already attached the checked-change listeners. So any switch whose saved
        // value differs from its layout state fires its handler here, writing the value back; for
        // the show-setting switch, this also calls WeatherUtils.updateWidgets during startup.
        loadSwitchStates();
        applyDarkBackground();
    }

    public void applyDarkBackground() {
        // A missing key reads as false, which hides the overlay.
        boolean isDarkBackgroundEnabled = SharedPreference.getBoolean(this, "KEY_DARK_BACKGROUND_ENABLE", false);
        if (!isDarkBackgroundEnabled) {
            this.ivDarkBackground.setVisibility(View.GONE);
        } else {
            ivDarkBackground.setVisibility(View.VISIBLE);
            // In the dark case the five labels and the opacity arrow also turn white. The other
            // branch only hides the overlay and leaves colours as they are.
            tvChangeOpacity.setTextColor(Color.WHITE);
            tvShowSettingOption.setTextColor(Color.WHITE);
            tvOpenCalendar.setTextColor(Color.WHITE);
            tvOpenAlarm.setTextColor(Color.WHITE);
            tvShowCurrentLocation.setTextColor(Color.WHITE);
            ivArrowWidgetOpacity.setImageResource(R.drawable.ic_arrow_right_white_24dp);
        }
    }

    public void loadSwitchStates() {
        switchShowSettingOnWidget.setChecked(WidgetSettings.isShowSettingOnWidget(this));
        switchOpenCalendar.setChecked(WidgetSettings.isOpenCalendarWhenClickDate(this));
        switchOpenAlarm.setChecked(WidgetSettings.isOpenAlarmWhenClickTime(this));
        switchShowCurrentLocation.setChecked(WidgetSettings.isShowCurrentLocationName(this));
        switchShowDateTime.setChecked(WidgetSettings.isShowDateTime(this));
    }

    @OnClick(R.id.rl_change_opacity)
    void onChangeOpacity() {
        // The title is set before the fragment is shown. onBackPressed puts lbl_widget_settings
        // back when the back stack is popped.
        getSupportActionBar().setTitle(R.string.lbl_change_opacity);

        FragmentNavigator.replaceFragment(ChangeOpacityFragment.newInstance(), true,
                "ChangeOpacityFragment", getSupportFragmentManager(), R.id.fragment_container);
    }

    @OnCheckedChanged(R.id.switch_show_setting_on_widget)
    void onCheckedChangeShowSetting(CompoundButton buttonView, boolean isChecked) {
        WidgetSettings.setShowSettingOnWidget(this, isChecked);
        // Only this switch pushes a refresh to placed widgets; the other four handlers just store
        // the value.
        WeatherUtils.updateWidgets(AppWidgetSettingActivity.this);
    }

    @OnCheckedChanged(R.id.switch_open_calendar)
    void onCheckedChangeOpenCalendar(CompoundButton buttonView, boolean isChecked) {
        WidgetSettings.setOpenCalendarWhenClickDate(this, isChecked);
    }

    @OnCheckedChanged(R.id.switch_open_alarm)
    void onCheckedChangeOpenAlarm(CompoundButton buttonView, boolean isChecked) {
        WidgetSettings.setOpenAlarmWhenClickTime(this, isChecked);
    }

    @OnCheckedChanged(R.id.switch_show_current_location)
    void onCheckedChangeShowCurrentLocationName(CompoundButton buttonView, boolean isChecked) {
        WidgetSettings.setShowCurrentLocationName(this, isChecked);
    }

    @OnCheckedChanged(R.id.switch_show_date_time)
    void onCheckedChangeShowDateTime(CompoundButton buttonView, boolean isChecked) {
        WidgetSettings.setShowDateTime(this, isChecked);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume rather than once in onCreate, so the shared banner is attached
        // again each time this screen comes back to the foreground.
        if (FeatureFlags.adsEnabled) {
            AdHelper.attachPublisherAdView(frAdsContainer, AppState.mainBannerView);
        }
    }

    @Override
    public void onBackPressed() {
        // The only fragment this activity opens is the opacity one. So a non-empty back stack
        // means it is showing, and the title is reset before super pops it.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportActionBar().setTitle(R.string.lbl_widget_settings);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like back: it pops the opacity fragment or finishes the activity, then
        // returns super's result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
