/*
 * Shows every widget size in two styles as a two-column grid of preview cards, with a way to open
 * a how-to-add guide. onCreate fills widgetItems and hands that list to an
 * AppWidgetPreviewAdapter, with this activity as the click listener. It then applies the dark
 * background preference. Tapping any card or the guide menu item calls showHowToAddWidget, which
 * shows AppWidgetsGuideFragment in fragment_container, retitles the toolbar and hides the guide
 * item. Back restores the title and the item before the fragment is popped, and the settings menu
 * item opens AppWidgetSettingActivity.
 */
package com.evlavan.live.weather.forecast.widget_guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evlavan.live.weather.forecast.FeatureFlags;
import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.helper.AdHelper;
import com.evlavan.live.weather.forecast.helper.ConfigChangeHandler;
import com.evlavan.live.weather.forecast.helper.FragmentNavigator;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.weather.AppState;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

public class AppWidgetsGuideActivity extends AppCompatActivity implements AppWidgetPreviewAdapter.OnItemClickListener {

    @BindView(R.id.app_bar_layout)
    AppBarLayout appBarLayout;
    @BindView(R.id.rv_app_widgets)
    RecyclerView rvAppWidgets;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.fr_ads_container)
    FrameLayout frAdsContainer;
    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;

    /**
     * Refers to this activity; it is set in onCreate before binding and used wherever a Context is
     * needed.
     */
    private Context context;

    /**
     * Null until onCreateOptionsMenu runs, so both places that change menu items check it first.
     */
    private Menu optionsMenu;

    /**
     * Filled in onCreate and shared by reference with the adapter; insertion order is the grid
     * order.
     */
    private List<GuideStepInfo> widgetItems = new ArrayList<>();
    private AppWidgetPreviewAdapter previewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_widget);
        context = this;
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Fills the list before the adapter is created over it, then applies the overlay after the
        // grid exists.
        populateWidgets();
        setupRecyclerView();
        applyDarkBackground();
    }

    public void applyDarkBackground() {
        // Same key and default as the settings screen. Here only the overlay's visibility changes;
        // text colours do not.
        boolean isDarkBackgroundEnabled = SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", false);
        if (!isDarkBackgroundEnabled) {
            this.ivDarkBackground.setVisibility(View.GONE);
        } else {
            ivDarkBackground.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ConfigChangeHandler.wrapContext(newBase));
    }

    public void setupRecyclerView() {
        previewAdapter = new AppWidgetPreviewAdapter(context, widgetItems, this);
        // Span count 2: the sixteen entries lay out as eight rows.
        rvAppWidgets.setLayoutManager(new GridLayoutManager(context, 2));
        rvAppWidgets.setAdapter(previewAdapter);
    }

    private void populateWidgets() {
        // Clearing first keeps a repeated call from adding the sixteen entries twice.
        widgetItems.clear();
        String lblWidget = getString(R.string.lbl_widget);
        String lblTransparentWidget = getString(R.string.lbl_transparent_widget);
        // Normal widgets
        widgetItems.add(new GuideStepInfo(R.drawable.widget_preview_4x1, lblWidget + " [4x1]", WeatherUtils.getPreviewBackground()));
        // Each label is the localized base string plus the size suffix, so the first entry reads
        // as lbl_widget followed by " [4x1]".
        widgetItems.add(new GuideStepInfo(R.drawable.widget_preview_4x2, lblWidget + " [4x2]", WeatherUtils.getPreviewBackground()));
        widgetItems.add(new GuideStepInfo(R.drawable.widget_preview_4x3, lblWidget + " [4x3]", WeatherUtils.getPreviewBackground()));
        widgetItems.add(new GuideStepInfo(R.drawable.widget_preview_4x4, lblWidget + " [4x4]", WeatherUtils.getPreviewBackground()));
        widgetItems.add(new GuideStepInfo(R.drawable.widget_preview_5x1, lblWidget + " [5x1]", WeatherUtils.getPreviewBackground()));
        widgetItems.add(new GuideStepInfo(R.drawable.widget_preview_5x2, lblWidget + " [5x2]", WeatherUtils.getPreviewBackground()));
        widgetItems.add(new GuideStepInfo(R.drawable.widget_preview_5x3, lblWidget + " [5x3]", WeatherUtils.getPreviewBackground()));
        widgetItems.add(new GuideStepInfo(R.drawable.widget_preview_5x4, lblWidget + " [5x4]", WeatherUtils.getPreviewBackground()));

        // The transparent set repeats the same eight sizes in the same order, with its own preview
        // drawables and label.
        widgetItems.add(new GuideStepInfo(R.drawable.preview_transparent_widget_4x1, lblTransparentWidget + " [4x1]", WeatherUtils.getPreviewBackground()));
        widgetItems.add(new GuideStepInfo(R.drawable.preview_transparent_widget_4x2, lblTransparentWidget + " [4x2]", WeatherUtils.getPreviewBackground()));
        widgetItems.add(new GuideStepInfo(R.drawable.preview_transparent_widget_4x3, lblTransparentWidget + " [4x3]", WeatherUtils.getPreviewBackground()));
        widgetItems.add(new GuideStepInfo(R.drawable.preview_transparent_widget_4x4, lblTransparentWidget + " [4x4]", WeatherUtils.getPreviewBackground()));
        widgetItems.add(new GuideStepInfo(R.drawable.preview_transparent_widget_5x1, lblTransparentWidget + " [5x1]", WeatherUtils.getPreviewBackground()));
        widgetItems.add(new GuideStepInfo(R.drawable.preview_transparent_widget_5x2, lblTransparentWidget + " [5x2]", WeatherUtils.getPreviewBackground()));
        widgetItems.add(new GuideStepInfo(R.drawable.preview_transparent_widget_5x3, lblTransparentWidget + " [5x3]", WeatherUtils.getPreviewBackground()));
        widgetItems.add(new GuideStepInfo(R.drawable.preview_transparent_widget_5x4, lblTransparentWidget + " [5x4]", WeatherUtils.getPreviewBackground()));
    }

    public synchronized void showHowToAddWidget() {
        FragmentNavigator.clearBackStack(getSupportFragmentManager());
        FragmentNavigator.replaceFragment(AppWidgetsGuideFragment.newInstance(), true,
                "AppWidgetsGuideFragment", getSupportFragmentManager(), R.id.fragment_container);
        // The title changes after the fragment swap; onBackPressed restores lbl_app_widgets when
        // the back stack is popped.
        getSupportActionBar().setTitle(R.string.lbl_how_to_add_widget);
        if (optionsMenu != null) {
            // The guide item is hidden while the guide is showing, and onBackPressed makes it
            // visible again.
            optionsMenu.findItem(R.id.action_widget_guide).setVisible(false);
        }
    }

    private void loadAds() {
        // The ad is attached only when the ads feature flag is on, and the same shared banner view
        // is used as on the settings screen.
        if (FeatureFlags.adsEnabled) {
            AdHelper.attachPublisherAdView(frAdsContainer, AppState.mainBannerView);
        }
    }

    @Override
    public void onItemClick() {
        // Every card leads to the same guide, because the adapter passes no position.
        showHowToAddWidget();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so the banner is attached again whenever this screen returns.
        loadAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.widget_guide_menu, menu);
        // Kept so showHowToAddWidget and onBackPressed can toggle the guide item later.
        optionsMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The guide item and card taps share one path. The settings item starts a separate
        // activity, and any other id, such as home, falls through to super.
        if (id == R.id.action_widget_guide) {
            showHowToAddWidget();
            return true;
        } else if (id == R.id.action_widget_settings) {
            startActivity(new Intent(context, AppWidgetSettingActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // With a non-empty back stack, the guide item and the title are restored before super pops
        // the fragment. With an empty stack, super finishes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            if (optionsMenu != null) {
                optionsMenu.findItem(R.id.action_widget_guide).setVisible(true);
            }
            getSupportActionBar().setTitle(R.string.lbl_app_widgets);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like back: it leaves the guide if it is showing, otherwise it finishes, then
        // returns super's result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
