/*
 * Reads and writes app settings in Android SharedPreferences, spread over several stores that
 * callers must not mix: a file named after the package, one file per key for the SPR booleans, the
 * default preferences for strings, ints, Gson-serialized objects, the API_KEY string and the radar
 * type, and the com.utility SharedPreference helper for the ad timestamp. A value is only visible
 * to a reader that uses the same store and the same key. All methods are static, and getInt and
 * setInt also share a cached SharedPreferences field.
 */
package com.evlavan.live.weather.forecast.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evlavan.live.weather.forecast.radar.utils.RadarConstants;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.lang.reflect.Type;

public class PreferenceHelper {

	private static String TAG = PreferenceHelper.class.getSimpleName();

	private static final String PREFERENCE_NAME = "preference";

	private static final String RADAR_TYPE = "RADAR_TYPE";

	private static final String OPA_SHOW_TIME = "OPA_SHOW_TIME";

	private static Context context;

	private PreferenceHelper() {
	}

	/**
	 * Cache shared by getInt and setInt. Each call with a non-null context replaces it, and a
	 * null-context call reuses the last one.
	 */
	private static SharedPreferences sharedPreferences;

	public static void saveBoolean(Context context, String key, boolean value) {
		// A null context drops the write without notice.
		if (context == null) return;
		SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		// A null context yields false, not defaultValue.
		if (context == null) return false;
		SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return settings.getBoolean(key, defaultValue);
	}

	public static Integer getInt(Context context, Object key, Integer defaultValue) {
		// The key goes through String.valueOf, so a non-string key such as the Integer 5 is stored
		// and read as "5", matching setInt.
		if (context != null) sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		try {
			// If no context was ever given, sharedPreferences is still null. The resulting
			// exception is logged and defaultValue returned. A value stored under this key with
			// another type throws ClassCastException and takes the same path.
			return sharedPreferences.getInt(String.valueOf(key), defaultValue);
		} catch (Exception e) {
			DebugLog.loge(e);
		}
		return defaultValue;
	}

	public static void setInt(Context context, Object key, Integer value) {
		try {
			// With a null context the write goes to the last cached file. If there is none, the
			// exception is logged and the value is dropped.
			if (context != null) sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt(String.valueOf(key), value);
			editor.apply();
		} catch (Exception e) {
			DebugLog.loge(e);
		}
	}

	public static boolean isLockScreenEnable(Context context) {
		return getBooleanSPR("KEY_LOCK_SCREEN", context);
	}

	private static SharedPreferences getPreference() {
		return context.getSharedPreferences(PreferenceHelper.PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static void saveBooleanSPR(String key, boolean value, Context context) {
		// The preferences file is named after the key itself, so each key lives in its own file
		// and only getBooleanSPR with the same key reads it back.
		SharedPreferences prefs = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putBoolean(key, value);
		prefsEditor.apply();
	}

	public static boolean getBooleanSPR(String key, Context context) {
		SharedPreferences prefs = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		// A missing key reads false.
		return prefs.getBoolean(key, false);
	}

	public static void saveStringSPR(String key, String value, Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString(key, value);
		prefsEditor.apply();
	}

	public static void saveObjectSPR(Object object, String key, Context context) {
		try {
			// A null object, key or context skips the write without notice. Any exception thrown
			// while serializing or saving is only printed.
			if (object != null && key != null && context != null) {
				final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				final SharedPreferences.Editor prefsEditor = prefs.edit();

				Gson gson = new Gson();
				String json = gson.toJson(object);
				if (json == null)
					return;
				prefsEditor.putString(key, json);
				prefsEditor.apply();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Object getObjectSPR(String key, Type type, Context context) {
		try {
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			Gson gson = new Gson();
			// A missing key gives the empty string, which Gson turns into null. Malformed JSON is
			// caught below and also yields null, so callers must handle null and cast the result
			// to type.
			return gson.fromJson(prefs.getString(key, ""), type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getStringKey(String key, Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing key returns the marker "fail", so callers that pass the result to
		// Boolean.parseBoolean read false.
		return prefs.getString(key, "fail");
	}

	public static void saveIntSPR(String key, int value, Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putInt(key, value);
		prefsEditor.apply();
	}

	public static int getIntSPR(String key, Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing key reads 0.
		return prefs.getInt(key, 0);
	}



	public static void saveApiKeyFindLocation(Context context, String text) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		prefsEditor.putString("API_KEY", text);
		prefsEditor.apply();
	}

	public static String getApiKeyFindLocation(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing key reads the empty string.
		return prefs.getString("API_KEY", "");
	}

	public static String getRadarType(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing key falls back to RadarConstants.DEFAULT_RADAR_TYPE.
		return prefs.getString(RADAR_TYPE, RadarConstants.DEFAULT_RADAR_TYPE);
	}

	public static void setRadarType(Context context, String type) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		prefsEditor.putString(RADAR_TYPE, type);
		prefsEditor.apply();
	}

	public static void saveTimeShowAdsOPA(Context context, long time) {
		// Stored through the SharedPreference helper rather than this class's own stores;
		// canShowAdsOPA reads it back from there.
		SharedPreference.setLong(context, OPA_SHOW_TIME, time);
	}

	public static boolean canShowAdsOPA(Context context) {
		// With no saved time the default 0 makes the gap the whole epoch offset, so the first ad
		// is allowed. After saving at t the test is strict: false at exactly t+180000, true at
		// t+180001.
		long time = SharedPreference.getLong(context, OPA_SHOW_TIME, 0L);
		// at least 3 minutes since the last shown ad
		return System.currentTimeMillis() - time > 180000L;
	}

}
