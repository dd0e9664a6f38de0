/*
 * Touches no database table: it fetches the application context and, when the rate-us preferences
 * report that the application was updated, resets their version data. Without a context it only
 * logs an error tagged with the class's simple name.
 */
package com.tellalio.android.argus.check_ins.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tellalio.android.argus.rate.RateUsSharedPreferences;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Log;

public class Version2To3DatabaseUpgradeHandler implements
		DatabaseUpgradeHandler {

	@Override
	public synchronized void upgradeDatabase(SQLiteDatabase database) {
		Context context = AppContextProvider.getContext();
		if (context == null) {
			String what = getClass().getSimpleName();
			String message = "Implementation error affecting the \"rate us\" prompt functionality - no context available in " + this;
			Log.e(what, message);
		} else {
			RateUsSharedPreferences preferences = new RateUsSharedPreferences(context);
			if (preferences.wasApplicationUpdated()) {
				preferences.resetVersionData();
			}
		}
	}
	
}
