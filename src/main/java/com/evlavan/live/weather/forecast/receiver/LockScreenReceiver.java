/*
 * Decides on each broadcast whether to show the lock screen overlay, and uses an audio focus
 * request to detect a ringing phone or a call. If the setting is off, it stops the lock screen
 * instead. A granted request is released at once and handled as a gain, which starts
 * ServiceLockScreen with the broadcast's action. A refused request does nothing. The AudioManager
 * field is set in onReceive and read later by the delayed mode check, so onReceive must run before
 * requestFocus.
 */
package com.evlavan.live.weather.forecast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.database.ApplicationModules;
import com.evlavan.live.weather.forecast.database.PreferenceHelper;
import com.evlavan.live.weather.forecast.service.ServiceLockScreen;
import com.utility.DebugLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LockScreenReceiver extends BroadcastReceiver {

    /**
     * Shared by onReceive, requestFocus and the delayed check that runs on the executor thread.
     */
    private AudioManager audioManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!PreferenceHelper.isLockScreenEnable(context)) {
            WeatherUtils.stopLockScreen(context);
            return;
        }

        String action = intent.getAction();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The application context is passed on because the delayed check may run after onReceive
        // has returned.
        requestFocus(context.getApplicationContext(), action);
    }

    private void startLockScreenService(final Context context, final String action) {
        if (context == null)
            return;

        try {
            Intent serviceIntent = new Intent(context, ServiceLockScreen.class);
            // The service shows its overlay for the screen-off and screen-on actions.
            serviceIntent.setAction(action);
            // The service starts only when the saved address list is not empty; with no locations,
            // nothing is shown.
            if (!ApplicationModules
                    .getAddressList(context)
                    .isEmpty()) {
                context.startService(serviceIntent);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public void requestFocus(final Context context, final String action) {
        AudioManager.OnAudioFocusChangeListener afChangeListener =
                focusChange -> onAudioFocusChanged(context, action, focusChange);

        // A short duckable request on the voice call stream leaves music playing. It is refused
        // while the phone rings or is in a call, and the lock screen then stays away.
        int result = audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioManager.abandonAudioFocus(afChangeListener);
            // Gain is passed in directly because the listener is abandoned before the system can
            // report any focus change.
            onAudioFocusChanged(context, action, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    private void onAudioFocusChanged(final Context context, final String action, final int focusChange) {
        // Loss, duckable loss and gain all start the service. Only a transient loss defers to a
        // check of the phone mode.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS)
            startLockScreenService(context, action);
        else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            // After 100 ms the audio mode is read. A ringing or in-call mode stops the lock
            // screen; any other mode leaves it as it is.
            ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
            executor.schedule(() -> {
                handleDeferredMode(context);
            }, 100, TimeUnit.MILLISECONDS);
            // The delayed check still runs; the thread ends after it.
            executor.shutdown();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            DebugLog.loge("onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
            startLockScreenService(context, action);
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
            startLockScreenService(context, action);
    }

    private void handleDeferredMode(final Context context) {
        DebugLog.loge("onAudioFocusChange defer mode = " + audioManager.getMode());
        // Phone is ringing or in a call: keep the lock screen away
        switch (audioManager.getMode()) {
            case AudioManager.MODE_RINGTONE:
            case AudioManager.MODE_IN_CALL: {
                WeatherUtils.stopLockScreen(context);
                break;
            }
        }
    }
}
