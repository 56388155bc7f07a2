/*
 * Shows a radar map inside a WebView for one saved place, with a title bar, an overlay-type drop
 * menu and an ad slot. On create the activity reads the stored radar type and the place name from
 * the intent. RadarPresenter then resolves that place to coordinates, and the page URL is built
 * from those coordinates and the type. After the page loads, the map is driven by javascript: URLs
 * that call the page's W object to move the view and to switch overlays and metrics. The fields
 * lat, lng and radarType hold what every reload and retry re-sends, and one Handler runs both the
 * load timeout and the delayed re-centring after the first load.
 */
package com.evlavan.live.weather.forecast.radar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evlavan.live.weather.forecast.FeatureFlags;
import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.database.PreferenceHelper;
import com.evlavan.live.weather.forecast.helper.AdHelper;
import com.evlavan.live.weather.forecast.models.AppSettings;
import com.evlavan.live.weather.forecast.models.Location.Address;
import com.evlavan.live.weather.forecast.models.radar.RadarType;
import com.evlavan.live.weather.forecast.radar.base.RadarBaseActivity;
import com.evlavan.live.weather.forecast.radar.dropmenu.RadarDropMenu;
import com.evlavan.live.weather.forecast.radar.utils.RadarConstants;
import com.evlavan.live.weather.forecast.weather.AppState;
import com.utility.DebugLog;
import com.utility.UtilsLib;

public class RadarActivity extends RadarBaseActivity implements RadarView {

    @BindView(R.id.btn_back_radar)
    LinearLayout btnBackRadar;
    @BindView(R.id.tv_address_radar)
    TextView tvAddressRadar;
    @BindView(R.id.tv_type_radar)
    TextView tvTypeRadar;
    @BindView(R.id.iv_drop_menu)
    ImageView ivDropMenu;
    @BindView(R.id.iv_close_radar)
    ImageView ivCloseRadar;
    @BindView(R.id.btn_drop_menu_radar)
    LinearLayout btnDropMenuRadar;
    @BindView(R.id.view_title_radar)
    LinearLayout viewTitleRadar;
    @BindView(R.id.web_view_radar)
    WebView webViewRadar;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    @BindView(R.id.rl_progress)
    RelativeLayout rlProgress;
    @BindView(R.id.btn_radar_reload)
    ImageView btnRadarReload;
    @BindView(R.id.btn_radar_gift)
    ImageView btnRadarGift;
    @BindView(R.id.fr_drop_menu_radar)
    FrameLayout frDropMenuRadar;
    @BindView(R.id.rl_content_radar)
    RelativeLayout rlContentRadar;
    @BindView(R.id.ll_ads_radar)
    LinearLayout llAdsRadar;

    private Context context;
    private RadarPresenter presenter;
    private String addressName;
    private RadarDropMenu dropMenuView;
    private Handler handler;
    /**
     * True while the drop menu is shown; the open and close icons both flip it through
     * toggleDropMenu.
     */
    private boolean menuOpen = false;
    /**
     * Set once the first page finish has scheduled the delayed re-centring, so later finishes skip
     * that step.
     */
    private boolean firstLoadDone = false;
    /**
     * Last coordinates sent to the map. They stay 0,0 until an address resolves, and the reload
     * button and the retries re-send them.
     */
    private double lat = 0;
    private double lng = 0;
    /**
     * Current radar type key, replaced from preferences in onCreate and by each menu selection.
     */
    private String radarType = RadarConstants.DEFAULT_RADAR_TYPE;

    /**
     * Fires if a page load is still running when the delay set in startLoadTimeout ends. It stops
     * loading and hides the progress layer.
     */
    Runnable loadTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (webViewRadar != null) {
                webViewRadar.stopLoading();
                rlProgress.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar);
        ButterKnife.bind(this);
        context = this;
        // Read before loadRadarPage so that the first URL carries the stored overlay.
        radarType = PreferenceHelper.getRadarType(context);
        // addressName stays null when the intent has no ADDRESS_NAME extra.
        readAddressFromIntent();
        presenter = new RadarPresenter(context, addressName);
        presenter.attachView(this);
        // load runs before loadRadarPage. When the address resolves, showLocation stores lat and
        // lng here first, so the URL built next carries the place's coordinates instead of 0,0.
        presenter.load();
        loadRadarPage();
        tvTypeRadar.setText(RadarConstants.getTitle(context, radarType));
    }

    private void readAddressFromIntent() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("ADDRESS_NAME")) {
                addressName = getIntent().getStringExtra("ADDRESS_NAME");
            }
        }
    }

    private void toggleDropMenu() {
        // Only opening needs a network connection and closing is always allowed. A failed open
        // returns before the flip, so menuOpen stays false.
        if (!menuOpen) {
            if (!UtilsLib.isNetworkConnect(context)) {
                UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                return;
            }
        }
        menuOpen = !menuOpen;
        if (menuOpen) {
            showDropMenu();
        } else {
            hideDropMenu();
        }
    }

    private void showDropMenu() {
        frDropMenuRadar.setVisibility(View.VISIBLE);
        ivCloseRadar.setVisibility(View.VISIBLE);
        ivDropMenu.setVisibility(View.GONE);
        if (frDropMenuRadar != null) {
            // A fresh menu view is built on every open, and hideDropMenu removes it, so menu views
            // do not pile up in the frame.
            dropMenuView = new RadarDropMenu(getActivityContext(), this);
            frDropMenuRadar.addView(dropMenuView);
        }
    }

    private void hideDropMenu() {
        frDropMenuRadar.removeAllViews();
        frDropMenuRadar.setVisibility(View.GONE);
        ivCloseRadar.setVisibility(View.GONE);
        ivDropMenu.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.btn_back_radar)
    void onBack() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // MainActivity (request 888) selects the page of the place the radar showed.
        setResult(RESULT_OK, new Intent().putExtra("ADDRESS_NAME", addressName));
        super.onBackPressed();
    }

    @OnClick(R.id.btn_radar_reload)
    void onReload() {
        // Re-sends the stored coordinates and overlay to the already loaded page instead of
        // reloading the URL.
        showLocation(lat, lng);
    }

    @OnClick({R.id.iv_drop_menu, R.id.iv_close_radar})
    void onShowMenuRadarOverlayType() {
        toggleDropMenu();
    }

    @OnClick(R.id.btn_radar_gift)
    void onShowGift() {
    }

    @Override
    public void applySettings(AppSettings settings) {

    }

    @Override
    public void onRadarTypeSelected(RadarType radarType) {
        // Reset before hiding so that the next icon tap opens the menu again.
        menuOpen = false;
        tvTypeRadar.setText(radarType.title);
        hideDropMenu();
        // Stored so that later calls to showLocation and the retries re-apply this type.
        this.radarType = radarType.type;
        setOverlayLayer(radarType.type);
    }

    /**
     * Switches the page overlay by running W.store.set with the overlay name for the layer key,
     * then applies that layer's metric.
     */
    void setOverlayLayer(String layerName) {
        String js = String.format("W.store.set('overlay', '%s')", RadarConstants.getOverlay(layerName));
        webViewRadar.loadUrl("javascript:" + js);
        DebugLog.loge("changeLayer\n" + js);
        setOverlayMetric(layerName);
    }

    void setOverlayMetric(String layerName) {
        String metric = RadarConstants.getMetric(getActivityContext(), layerName);

        // An empty metric means no setMetric call is sent for this layer.
        if (metric.isEmpty()) return;
        // With overlay name o and metric m this builds W.overlays.o.setMetric('m').
        String js = String.format("W.overlays.%s.setMetric('%s')", RadarConstants.getOverlay(layerName), metric);
        webViewRadar.loadUrl("javascript:" + js);
        DebugLog.loge("changeMetric:\n" + js);
    }

    @Override
    public void showAddress(Address address) {
        tvAddressRadar.setText(address.getFormatted_address());
        // The type title comes from the stored preference, not from the radarType field.
        tvTypeRadar.setText(RadarConstants.getTitle(context, PreferenceHelper.getRadarType(context)));
    }

    @Override
    public void showLocation(double lat, double lng) {
        try {
            // Stored before any javascript call, so reload and the retries use the latest place
            // even if a call below throws.
            this.lat = lat;
            this.lng = lng;
            // Coordinates are joined as Java prints doubles, so 10.5 and -3.25 give
            // W.maps.setView([10.5,-3.25]). The overlay is re-applied after the move.
            webViewRadar.loadUrl("javascript:" + "W.maps.setView([" + lat + "," + lng + "])");
            setOverlayLayer(radarType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void loadRadarPage() {

        String overlay = RadarConstants.getOverlay(radarType);

        String metricParam = RadarConstants.getUrlMetricParam(getActivityContext(), radarType);
        // lat and lng are whatever showLocation stored, or 0 when no address resolved. The metric
        // parameter is appended exactly as returned, with no separator added here.
        String webUrl = "https://radar.weather-app.example/en/radar-mobile?lat=" + lat
                + "&lng=" + lng + "&overlay=" + overlay + metricParam;

        // JavaScript must be on, because every later map change is sent as a javascript: URL.
        webViewRadar.getSettings().setJavaScriptEnabled(true);
        webViewRadar.getSettings().setSupportZoom(true);
        webViewRadar.getSettings().setAllowContentAccess(true);
        // The layout behind shows until the page draws.
        webViewRadar.setBackgroundColor(Color.TRANSPARENT);
        webViewRadar.loadUrl(webUrl);
        try {
            webViewRadar.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
        webViewRadar.setWebChromeClient(new WebChromeClient() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                try {
                    // Progress runs from 0 to 100 and is shown as a percentage, so 42 becomes
                    // "42%". Any exception while setting the text is ignored.
                    tvProgress.setText(String.format("%d%%", newProgress));
                } catch (Exception e) {
                }
            }
        });
        webViewRadar.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The page stays hidden behind the progress layer until onPageFinished runs, or
                // until the timeout hides that layer.
                webViewRadar.setVisibility(View.INVISIBLE);
                rlProgress.setVisibility(View.VISIBLE);

                // Each page start re-arms the timeout.
                startLoadTimeout();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    // The handler may not exist yet, and it is needed below for the delayed retry.
                    if (handler == null) {
                        handler = new Handler();
                    }
                    // Cancelling here keeps the timeout from firing after the page has finished.
                    handler.removeCallbacks(loadTimeoutTask);

                } catch (Exception e) {
                }

                if (rlProgress != null) {
                    rlProgress.setVisibility(View.GONE);
                    webViewRadar.setVisibility(View.VISIBLE);
                }

                // Do this work for only the first time webpage loading.
                if (!firstLoadDone) {
                    firstLoadDone = true;

                    // On the first finish only, retryLoad runs 2500 ms later and schedules
                    // reloadLocation 1500 ms after that. The location is therefore sent again
                    // about 2.5 s and 4 s after the first finish.
                    handler.postDelayed(this::retryLoad, 2500);
                }
            }

            private void retryLoad() {
                if (rlProgress != null) {
                    // When the current type is not TEMPERATURE, the TEMPERATURE layer's metric is
                    // pushed before re-centring.
                    if (!radarType.equalsIgnoreCase(RadarConstants.RadarLayer.TEMPERATURE.toString()))
                        setOverlayMetric(RadarConstants.RadarLayer.TEMPERATURE.toString());

                    showLocation(lat, lng);

                    handler.postDelayed(this::reloadLocation, 1500);
                }
            }

            private void reloadLocation() {
                showLocation(lat, lng);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                DebugLog.loge("");
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                DebugLog.loge("");
            }
        });
    }

    private void startLoadTimeout() {
        if (handler == null) {
            handler = new Handler();
        }
        // Dropping any pending timeout first keeps only one armed; 15 * 6 * 1000 gives 90000 ms.
        handler.removeCallbacks(loadTimeoutTask);
        handler.postDelayed(loadTimeoutTask, 15 * 6 * 1000);// 1.5 min for timeout
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The native ad view is attached again on every resume while ads are enabled.
        if (FeatureFlags.adsEnabled) {
            AdHelper.attachNativeAdView(llAdsRadar, AppState.promoBannerView);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Pending tasks are dropped, loading is stopped, the web view destroyed and the
            // presenter detached before super.onDestroy. Any exception here is swallowed, so
            // teardown always reaches super.
            if (handler != null) handler.removeCallbacksAndMessages(null);
            webViewRadar.stopLoading();
            webViewRadar.destroy();
            presenter.detachView();
        } catch (Exception e) {

        }
        super.onDestroy();
    }
}
