package com.tellalio.android.instantheartrate.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.utils.AppContextProvider;

import java.lang.ref.SoftReference;

/**
 * Logs events in session and saves them to SharedPreferences.
 *
 */

public class SessionEventLogger {
	
	private static final String PREF = "SessionLoggerPreferences";

	private static SoftReference<SessionEventLogger> loggerInstance = null;
	private SharedPreferences preferences;
	
	public static SessionEventLogger get() {
		// The soft reference may be cleared under memory pressure. The replacement instance's
		// constructor then wipes all stored counts.
		SessionEventLogger logger = loggerInstance != null ? loggerInstance.get() : null;
		if (logger == null) {
			Context context = AppContextProvider.getContext();
			logger = new SessionEventLogger(context);
			loggerInstance = new SoftReference<SessionEventLogger>(logger);
		}
		
		return logger;
	}
	
	private SessionEventLogger(Context context) {
		preferences = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		// Every new instance clears the file, so counts last only as long as one logger instance.
		preferences.edit().clear().apply();
	}
	
	/**
	 * Counts events with same name and saves them as int values to SharedPreferences
	 * 
	 * @param e name of event that will be stored as preference name 
	 */
	public void event(String e) {
		// A missing name starts at 0. apply() updates memory at once, so getCount sees the new
		// value before the disk write.
		preferences.edit()
				   .putInt(e, preferences.getInt(e, 0) + 1)
				   .apply();
	}
	
	public int getCount(String e) {
		return preferences.getInt(e, 0);
	}


}
