/*
 * Creates and loads ads through the Google Mobile Ads SDK and places the resulting views into
 * layouts. Requests come from buildAdRequest (interstitials and native loaders) or
 * buildAdManagerRequest (banners). In test mode, FeatureFlags.testMode registers the device by its
 * hashed ANDROID_ID, and most factories swap in test unit ids. Banners are returned hidden and
 * still loading, and go into a layout through attachPublisherAdView. Native ads flow from
 * loadAppInstallAd or loadContentAd, to the caller's listener, to inflateAppInstallAdView or
 * inflateContentAdView, and then to attachNativeAdView. FeatureFlags.adsEnabled gates both attach
 * methods and both native loaders.
 */
package com.evlavan.live.weather.forecast.helper;

import android.content.Context;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.evlavan.live.weather.forecast.FeatureFlags;
import com.evlavan.live.weather.forecast.R;
import com.utility.DebugLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class AdHelper {

    /**
     * In test mode this device's hashed id is added as a test device; if hashing failed, the empty
     * string from getHashedAndroidId is added instead.
     */
    public static AdRequest buildAdRequest(Context context) {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (FeatureFlags.testMode) {
            builder.addTestDevice(getHashedAndroidId(context));
        }
        return builder.build();
    }

    /**
     * Same as buildAdRequest, but builds the PublisherAdRequest that every banner factory here
     * passes to loadAd.
     */
    private static PublisherAdRequest buildAdManagerRequest(Context context) {
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();

        if (FeatureFlags.testMode) {
            builder.addTestDevice(getHashedAndroidId(context));
        }
        return builder.build();
    }

    /**
     * Makes adView the only child of container, or hides the container when ads are disabled or
     * adView is null. Any exception, such as a parent that is not a ViewGroup, is logged and
     * leaves the container in whatever state it had reached.
     */
    public static void attachPublisherAdView(ViewGroup container, PublisherAdView adView) {
        try {
            if (FeatureFlags.adsEnabled && adView != null) {
                if (adView.getParent() != null) {
                    // If the view is already in this container, the method returns early so it is
                    // not removed and re-added; the container's visibility is left unchanged.
                    if (adView.getParent() == container) {
                        return;
                    }
                    // A view can have only one parent, so it is detached first; removeAllViews
                    // also drops every other child of the old parent.
                    ViewGroup vg = (ViewGroup) adView.getParent();
                    vg.removeAllViews();
                }
                container.setVisibility(View.VISIBLE);
                // Clearing first keeps a single ad in the container and replaces any earlier
                // banner or native view.
                container.removeAllViews();
                container.addView(adView);
            } else {
                container.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Applies the same attach rules as attachPublisherAdView to a view from
     * inflateAppInstallAdView or inflateContentAdView.
     */
    public static void attachNativeAdView(ViewGroup container, View nativeAdView) {
        try {
            if (FeatureFlags.adsEnabled && nativeAdView != null) {

                if (nativeAdView.getParent() != null) {
                    if (nativeAdView.getParent() == container) {
                        return;
                    }
                    ViewGroup vg = (ViewGroup) nativeAdView.getParent();
                    vg.removeAllViews();
                }

                container.setVisibility(View.VISIBLE);
                container.removeAllViews();

                container.addView(nativeAdView);
            } else {
                container.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Starts loading the interstitial at once and returns it before the load finishes, so load
     * success or failure is reported only through the listener. Returns null for a null context;
     * adsEnabled is not checked here.
     */
    public static InterstitialAd createInterstitialAd(Context context, String unitId, AdListener adListener) {
        if (context == null)
            return null;

        // Test mode replaces the caller's unit id with the test unit from resources.
        if (FeatureFlags.testMode) {
            unitId = context.getString(R.string.interstitial_test_id);
        }

        InterstitialAd adInterstitial = new InterstitialAd(context);
        adInterstitial.setAdUnitId(unitId);
        if (adListener != null) {
            adInterstitial.setAdListener(adListener);
        }
        adInterstitial.loadAd(buildAdRequest(context));
        return adInterstitial;
    }

    /**
     * Takes its unit id from resources instead of a parameter and builds the view on the
     * application context through configureBannerAd.
     */
    public static PublisherAdView createMediumBannerAd(Context context, AdListener adlistener) {
        if (context == null)
            return null;
        String unitId = context.getString(R.string.banner_medium_ad_hour_day_list);
        if (FeatureFlags.testMode) {
            unitId = context.getString(R.string.banner_test_id);
        }

        return configureBannerAd(context.getApplicationContext(), unitId, adlistener);
    }

    /**
     * The listener is set even when it is null. The view starts GONE and stays hidden until some
     * caller sets it visible, because attachPublisherAdView changes only the container's
     * visibility.
     */
    private static PublisherAdView configureBannerAd(Context context, String unitId, AdListener adlistener) {
        PublisherAdView publisherAdView = new PublisherAdView(context);
        publisherAdView.setAdSizes(AdSize.BANNER);
        publisherAdView.setAdUnitId(unitId);
        publisherAdView.setAdListener(adlistener);
        publisherAdView.setVisibility(View.GONE);
        publisherAdView.loadAd(buildAdManagerRequest(context));
        return publisherAdView;
    }

    /**
     * The banner view is built on the application context, while the request is built from the
     * given context.
     */
    public static PublisherAdView createBannerAd(Context context, String unitId, AdListener adlistener) {
        if (context == null)
            return null;

        if (FeatureFlags.testMode) {
            unitId = context.getString(R.string.banner_test_id);
        }

        PublisherAdView publisherAdView = new PublisherAdView(context.getApplicationContext());
        publisherAdView.setAdSizes(AdSize.BANNER);
        publisherAdView.setAdUnitId(unitId);
        if (adlistener != null) {
            publisherAdView.setAdListener(adlistener);
        }
        publisherAdView.setVisibility(View.GONE);
        publisherAdView.loadAd(buildAdManagerRequest(context));
        return publisherAdView;
    }

    public static PublisherAdView createLargeBannerAd(Context context, String unitId, AdListener adListener) {
        if (context == null)
            return null;

        if (FeatureFlags.testMode) {
            unitId = context.getString(R.string.banner_test_id);
        }

        // Unlike createBannerAd, the view is built on the given context rather than the
        // application context.
        PublisherAdView publisherAdView = new PublisherAdView(context);
        // Requests the medium rectangle size (300x250 dp).
        publisherAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
        publisherAdView.setAdUnitId(unitId);
        if (adListener != null) {
            publisherAdView.setAdListener(adListener);
        }
        publisherAdView.setVisibility(View.GONE);
        publisherAdView.loadAd(buildAdManagerRequest(context));
        return publisherAdView;
    }

    public static PublisherAdView createFullBannerAd(Context context, String unitId, AdListener adListener) {
        if (context == null)
            return null;

        if (FeatureFlags.testMode) {
            unitId = context.getString(R.string.banner_test_id);
        }

        PublisherAdView publisherAdView = new PublisherAdView(context);
        // Requests the large banner size (320x100 dp).
        publisherAdView.setAdSizes(AdSize.LARGE_BANNER);
        publisherAdView.setAdUnitId(unitId);
        if (adListener != null) {
            publisherAdView.setAdListener(adListener);
        }
        publisherAdView.setVisibility(View.GONE);
        publisherAdView.loadAd(buildAdManagerRequest(context));
        return publisherAdView;
    }

    /**
     * Loads only the app-install format. The ad goes to appInstallAppListener and load events go
     * to adListener. Does nothing for a null context or when ads are disabled, and, unlike the
     * banner and interstitial factories, it does not swap the unit id in test mode.
     */
    public static void loadAppInstallAd(Context context, String unitId, NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallAppListener, AdListener adListener) {
        if (context == null || !FeatureFlags.adsEnabled) {
            return;
        }

        AdLoader.Builder builder = new AdLoader.Builder(context, unitId);
        builder.forAppInstallAd(appInstallAppListener);
        // Video creatives start muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(adListener).build();
        adLoader.loadAd(buildAdRequest(context));
    }

    /**
     * Content-ad counterpart of loadAppInstallAd, with the same guards and muted video.
     */
    public static void loadContentAd(Context context, String unitId, NativeContentAd.OnContentAdLoadedListener contentAdAppListener, AdListener adListener) {
        if (context == null || !FeatureFlags.adsEnabled)
            return;

        AdLoader.Builder builder = new AdLoader.Builder(context, unitId);
        builder.forContentAd(contentAdAppListener);
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(adListener).build();
        adLoader.loadAd(buildAdRequest(context));
    }

    /**
     * Inflates the layout with no parent, binds its subviews to the ad's asset slots, and fills
     * them from the ad. The casts require each layout id to be the matching widget type.
     */
    public static NativeAppInstallAdView inflateAppInstallAdView(Context context, NativeAppInstallAd appInstallAd) {

        NativeAppInstallAdView adView;
        adView = (NativeAppInstallAdView) LayoutInflater.from(context)
                .inflate(R.layout.ad_app_install, null);

        // The lifecycle callback only calls super, so the end of a video triggers nothing beyond
        // the default.
        VideoController vc = appInstallAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // Slots are assigned before setNativeAd so the SDK knows which view holds each asset.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));

        ((TextView) adView.getHeadlineView()).setText(appInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(appInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(appInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(
                appInstallAd.getIcon().getDrawable());

        // Price, store and rating may be missing, so they are hidden when absent.
        if (appInstallAd.getPrice() == null) {
            // INVISIBLE keeps the slot's space in the layout while it shows nothing.
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(appInstallAd.getPrice());
        }

        if (appInstallAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(appInstallAd.getStore());
        }

        // A null rating hides the bar; otherwise the Double rating is converted to float and set
        // before the bar is shown.
        if (appInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(appInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Registers the populated view with this native ad.
        adView.setNativeAd(appInstallAd);
        return adView;
    }

    /**
     * Content-ad counterpart of inflateAppInstallAdView, filling the headline, body, call to
     * action, advertiser, image and logo.
     */
    public static NativeContentAdView inflateContentAdView(Context context, NativeContentAd contentAd) {
        NativeContentAdView adView = (NativeContentAdView)
                LayoutInflater.from(context).inflate(R.layout.ad_content, null);

        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(contentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(contentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(contentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(contentAd.getAdvertiser());

        List<NativeAd.Image> images = contentAd.getImages();

        // Only the first image is shown; with an empty list the image view keeps whatever the
        // layout gives it.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // The logo may be missing, so it is hidden when absent.
        NativeAd.Image logoImage = contentAd.getLogo();

        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Registered last, after every slot is filled.
        adView.setNativeAd(contentAd);
        return adView;
    }

    /**
     * Returns the uppercase hex MD5 of this device's ANDROID_ID, the form the ads SDK takes as a
     * test device id, or the empty string if MD5 is unavailable.
     */
    public static String getHashedAndroidId(Context context) {
        try {
            String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(androidID.getBytes());
            byte byteData[] = messageDigest.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < byteData.length; i++) {
                // Masking with 0xff maps a negative byte into 0..255, so byte -1 becomes 255 and
                // gives "ff".
                String hex = Integer.toHexString(0xff & byteData[i]);
                // Pads to two characters per byte: 10 gives "a", which is padded to "0a" and later
                // uppercased to "0A". The 16 digest bytes give 32 characters.
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                hexString.append(hex);
            }

            return hexString.toString().toUpperCase();
        } catch (NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
        }

        return "";
    }
}
