/*
 * Holds process-wide mutable static state that other classes read and write directly. It keeps one
 * shared registry per event kind (lifecycle, unit, day, city and hour), two fragment tag strings,
 * slots for ad views and an ad switch. Nothing here is synchronized or reset.
 */
package com.evlavan.live.weather.forecast.weather;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.evlavan.live.weather.forecast.weather.event.city.CityRegistry;
import com.evlavan.live.weather.forecast.weather.event.day.DayRegistry;
import com.evlavan.live.weather.forecast.weather.event.hour.HourRegistry;
import com.evlavan.live.weather.forecast.weather.event.lifecycle.ListenerRegistry;
import com.evlavan.live.weather.forecast.weather.event.unit.UnitRegistry;

public class AppState {
    public static int counter = 0;
    /**
     * Each registry is created once, when the class loads. Every caller that uses the same field
     * adds listeners to and notifies the same instance.
     */
    public static ListenerRegistry listenerRegistry = new ListenerRegistry();
    public static UnitRegistry unitRegistry = new UnitRegistry();
    public static DayRegistry dayRegistry = new DayRegistry();
    public static CityRegistry cityRegistry = new CityRegistry();
    public static HourRegistry hourRegistry = new HourRegistry();
    public static String dayFragmentTag = "WeatherListDayFragment";
    public static String hourFragmentTag = "WeatherListHourFragment";
    public static String supportEmail = "support@mail.example";

    /**
     * The ad view slots are not initialized here, so each one stays null until something assigns
     * it.
     */
    public static NativeAppInstallAdView nativeAppInstallView;
    public static NativeContentAdView nativeContentView;
    public static PublisherAdView mainBannerView;
    public static PublisherAdView dialogBannerView;
    public static PublisherAdView promoBannerView;
    public static PublisherAdView pageBannerView;
    /**
     * Starts false, so ads count as enabled until this is set.
     */
    public static boolean adsDisabled = false;
    /** Passed to the maker's exit promo; its library fills it in (null here). */
    public static Object exitPromoConfig;
}
