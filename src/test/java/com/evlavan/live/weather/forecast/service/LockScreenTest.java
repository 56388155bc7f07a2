/*
 * Exercises ServiceLockScreen through its screen broadcasts. start enables KEY_LOCK_SCREEN and
 * starts the service. screen sends a screen-on or screen-off broadcast and forwards the service
 * start that follows back into the same ServiceController. overlay finds the single window view
 * that holds the lock address. The tests cover the overlay's content and audio focus, swipe
 * dismissal, turning the setting off, destroying the service, staying away when audio focus is
 * refused, and the overlay permission flow from the home screen. setUp saves Paris and grants the
 * overlay permission, which some tests withdraw.
 */
package com.evlavan.live.weather.forecast.service;

import static com.evlavan.live.weather.forecast.service.ServicesTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evlavan.live.weather.forecast.AppTestSupport;
import com.evlavan.live.weather.forecast.MainActivity;
import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.database.PreferenceHelper;
import com.evlavan.live.weather.forecast.models.Location.Address;
import com.evlavan.live.weather.forecast.receiver.LockScreenReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The weather lock screen. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    /**
     * The controller is kept so that starts caused by later broadcasts reach the same service
     * instance, and so that destroy can be called at the end.
     */
    private ServiceController<ServiceLockScreen> lockScreen;
    private Address place;

    @Before
    public void setUp() {
        place = savePlace("Paris, France", 48.8566, 2.3522);
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        AppTestSupport.closeAll();
    }

    private void start() {
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app());
        // The first start uses start id 1; the starts forwarded by screen use id 2.
        lockScreen = Robolectric.buildService(ServiceLockScreen.class).create().startCommand(0, 1);
    }

    /** Sends a screen broadcast and hands the service start it causes to the running service. */
    private boolean screen(String action) {
        app().sendBroadcast(new Intent(action));
        // Broadcasts are delivered on the main looper, so it is idled before looking for the start
        // that the broadcast caused.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app()).getNextStartedService();
        // No start means the broadcast led to nothing; callers assert on this result.
        if (started == null) return false;
        assertEquals(action, started.getAction());
        lockScreen.withIntent(started).startCommand(0, 2);
        return true;
    }

    private View overlay() {
        // Overlays are added through the service's window manager, so its shadow lists every view
        // the service added.
        ShadowWindowManagerImpl windows = Shadow.extract(lockScreen.get().getSystemService(Context.WINDOW_SERVICE));
        View found = null;
        for (View view : windows.getViews()) {
            if (view.findViewById(R.id.tv_lock_address) != null) {
                // A second matching view means two overlays were added, and that fails the test.
                assertNull("one overlay", found);
                found = view;
            }
        }
        return found;
    }

    private boolean receiverRegistered() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app()).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof LockScreenReceiver) return true;
        }
        return false;
    }

    @Test
    public void screenOffThenOnShowsTheWeatherOverlayAndTurningOffStopsIt() {
        // 68°F is 20°C, the temperature asserted on the overlay below.
        saveWeather(place, 68, "Clear", "clear-day", 0);
        start();
        assertTrue(receiverRegistered());
        // Each broadcast must lead to a start of the service.
        assertTrue(screen(Intent.ACTION_SCREEN_OFF));
        assertTrue(screen(Intent.ACTION_SCREEN_ON));
        View overlay = overlay();
        assertNotNull(overlay);
        assertEquals("Paris, France", text(overlay, R.id.tv_lock_address));
        assertEquals("20°C", text(overlay, R.id.tv_lock_temperature));
        assertFalse(text(overlay, R.id.tv_lock_summary).isEmpty());
        assertTrue(text(overlay, R.id.tv_lock_time).matches("\\d\\d:\\d\\d"));
        // The audio focus asked for is short and duckable, and given back: music keeps playing.
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, shadowOf(audio).getLastAudioFocusRequest().durationHint);
        assertNotNull(shadowOf(audio).getLastAbandonedAudioFocusListener());

        long now = SystemClock.uptimeMillis();
        // A horizontal drag from x 10 to x 400 at the same y, lasting 100 ms, counts as the
        // dismissing swipe.
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 500, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 400, 500, 0));
        assertNull("a swipe dismisses it", overlay());

        // A later screen-off on its own brings the overlay back.
        assertTrue(screen(Intent.ACTION_SCREEN_OFF));
        assertNotNull(overlay());
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, app());
        // The setting is read on each broadcast, so turning it off stops the service from being
        // started.
        assertFalse("with the setting off the receiver starts nothing", screen(Intent.ACTION_SCREEN_OFF));
        // Destroying the service removes the overlay and unregisters the receiver that was
        // registered during start.
        lockScreen.destroy();
        assertNull(overlay());
        assertFalse(receiverRegistered());
    }

    @Test
    public void duringACallTheLockScreenStaysAway() {
        start();
        shadowOf((AudioManager) app().getSystemService(Context.AUDIO_SERVICE))
                .setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        assertFalse(screen(Intent.ACTION_SCREEN_OFF));
        assertNull(overlay());
    }

    @Test
    public void withoutTheOverlayPermissionTheSettingGoesOff() {
        // Without the permission, starting the service turns the setting off and broadcasts
        // ACTION_LOCK_SCREEN_CHANGED.
        ShadowSettings.setCanDrawOverlays(false);
        start();
        assertFalse(PreferenceHelper.isLockScreenEnable(app()));
        boolean told = false;
        // Any of the sent broadcasts may carry the action, and the |= scan needs only one of them.
        for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
            told |= ServiceLockScreen.ACTION_LOCK_SCREEN_CHANGED.equals(sent.getAction());
        }
        assertTrue("MainActivity and the drawer are told", told);
    }

    @Test
    public void theHomeButtonAsksForThePermissionWith1102ThenTurnsTheLockScreenOn() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity home = AppTestSupport.startApp();
        // With no permission, the home lock button starts an activity for result with request code
        // 1102 and leaves the setting off.
        home.findViewById(R.id.ll_lock_home).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1102, request.requestCode);
        assertFalse(PreferenceHelper.isLockScreenEnable(app()));

        ShadowSettings.setCanDrawOverlays(true);
        // The setting turns on because the permission now holds, even though the result code is
        // RESULT_CANCELED.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(PreferenceHelper.isLockScreenEnable(app()));
        Intent started;
        boolean lockStarted = false;
        // Drains every queued service start; one of them must be ServiceLockScreen.
        while ((started = shadowOf(app()).getNextStartedService()) != null) {
            lockStarted |= started.getComponent().getClassName().equals(ServiceLockScreen.class.getName());
        }
        assertTrue(lockStarted);
    }
}
