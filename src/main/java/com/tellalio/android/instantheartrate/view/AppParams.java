/*
 * Holds app-wide settings in static fields, filled once by initInstance from the default
 * SharedPreferences and the package manager. initInstance picks the build variant from the package
 * name and copies preference values into the static cache. It then registers a listener so that
 * any preference change refreshes that cache. Other classes read preferences through
 * getPreferences, which returns null until initInstance has run.
 */
package com.tellalio.android.instantheartrate.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.tellalio.android.argus.utils.DeviceIdServiceImpl;
import com.tellalio.android.argus.utils.Log;

public class AppParams {
	enum Variant{FREE, FULL, RESEARCH}
	public static String version;
	public static String appPackage;
	public static SharedPreferences preferences;
	public static String deviceId = "BLANK";
	public static AssetManager assets;
	public static boolean heartAnimationEnabled = true;
	public static boolean progressAnimationEnabled = true;
	public static boolean newAlgorithmEnabled = true;
	public static boolean ppgEnabled = true;
    public static boolean manualClickStatus;
	public static String mmKey = "27236";
	public static Uri storeLink;
	private static final String LOG_TAG = AppParams.class.getName();
	private static SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    public static final int TOTAL_MEASURE_TIME = 15;
    public static final int GOOD_QUALITY = 5;
    public static final int MEDIUM_QUALITY = 3;

	
	public static Variant variant = Variant.FULL;

	public static void initInstance(Context context) {
		// Non-null preferences mark initialization as done, so repeat calls return at once.
		if (preferences != null) {
			return;
		}

		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		assets = context.getAssets();
		appPackage = context.getPackageName();

		try {
			version = context.getPackageManager().getPackageInfo(appPackage, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Fallback version name when the package is not found.
			version = "2.x.x";
		}


		// The variant stays FULL unless the package name matches one of these two checks.
		if (context.getPackageName().equals(("si.modula.android.instantheartrate"))) {
			variant = Variant.FREE;
		}

		if (context.getPackageName().equals(("com.tellalio.instantheartrate.research"))) {
			variant = Variant.RESEARCH;
		}

		updatePreferenceCache();

		// Kept in a static field because SharedPreferences holds registered listeners only weakly,
		// so a local listener could be garbage-collected.
		preferenceListener =
				new SharedPreferences.OnSharedPreferenceChangeListener() {
					public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
						updatePreferenceCache();
					}
				};
		preferences.registerOnSharedPreferenceChangeListener(preferenceListener);

		// Depends on version set above; otherwise storeLink stays null.
		if (isShopAndroidMarket()) {
			storeLink = Uri.parse("market://details?id=com.cyvoria.glucosebuddyfree");
		} 

		DeviceIdServiceImpl deviceIdService = new DeviceIdServiceImpl();
		deviceId = deviceIdService.getUUID();
	}

	public static void updatePreferenceCache() {
		try {
			// Each read defaults to the current cached value, so a missing key keeps the previous
			// setting; manualClickStatus instead falls back to false.
			heartAnimationEnabled = preferences.getBoolean("heartAnimationEnabled", heartAnimationEnabled);
			progressAnimationEnabled = preferences.getBoolean("progressAnimationEnabled", progressAnimationEnabled);
			newAlgorithmEnabled = preferences.getBoolean("useImprovedAlgorithm", newAlgorithmEnabled);
			ppgEnabled = preferences.getBoolean("ppgEnabled", ppgEnabled);
			mmKey = preferences.getString("mmKey", mmKey);
			manualClickStatus = preferences.getBoolean("manualclick", false);
		} catch (Exception e) {
			// A failing read, such as a key stored with another type, is logged, and fields after
			// it keep their old values.
			Log.e(LOG_TAG, e);
		}
	}
	
	public static void setManualClickStatus(boolean farStatus) {
		AppParams.manualClickStatus = farStatus;
		// Writing the preference also fires the listener, which reads the same value back into the
		// cache.
		preferences.edit().putBoolean("manualclick", farStatus).apply();
	}

	public static boolean isShopAndroidMarket() {
		return version.endsWith("m");
	}
	
	public static SharedPreferences getPreferences() {
		return preferences;
	}

}
