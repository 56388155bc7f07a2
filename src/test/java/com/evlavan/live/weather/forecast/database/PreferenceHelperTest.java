package com.evlavan.live.weather.forecast.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evlavan.live.weather.forecast.models.Location.Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings stores: each key is read the way it is written; the open-app ad throttle. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachFlagSchemeReadsWhatItWrote() {
        assertFalse(PreferenceHelper.isLockScreenEnable(context));
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, context);
        assertTrue(PreferenceHelper.isLockScreenEnable(context));
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));

        assertEquals("fail", PreferenceHelper.getStringKey("KEY_TEMPERATURE_F", context));
        assertFalse(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE_F", context)));
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE_F", "true", context);
        assertTrue(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE_F", context)));
        // The two schemes are separate stores.
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_TEMPERATURE_F", context));
    }

    @Test
    public void currentLocationObjectIsReadBackAsTheCurrentEntry() {
        assertNull(ApplicationModules.getCurrentAddress(context));
        Address address = new Address();
        address.setFormatted_address("Hanoi,VN");
        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);

        Address current = ApplicationModules.getCurrentAddress(context);
        assertEquals("Hanoi,VN", current.getFormatted_address());
        assertTrue(current.isCurrentAddress);
    }

    @Test
    public void openAppAdShowsAtMostOnceInThreeMinutes() {
        assertTrue(PreferenceHelper.canShowAdsOPA(context));
        PreferenceHelper.saveTimeShowAdsOPA(context, System.currentTimeMillis());
        assertFalse(PreferenceHelper.canShowAdsOPA(context));
        PreferenceHelper.saveTimeShowAdsOPA(context, System.currentTimeMillis() - 180001L);
        assertTrue(PreferenceHelper.canShowAdsOPA(context));
    }
}
