/*
 * Reads the app's Facebook application ID from the manifest meta-data key
 * "com.facebook.sdk.ApplicationId" and caches it in a static field. It uses double-checked
 * locking: the volatile field lets later calls skip the lock, and only the first caller that finds
 * it null reads the package manager.
 */
package com.tellalio.android.argus.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class FacebookAppIdProvider {

	private static final String LOG_TAG = "FacebookAppIdProvider";
	private static volatile String sFacebookAppId = null;

	public static String getFacebookAppId( Context applicationContext ) {

		if ( FacebookAppIdProvider.sFacebookAppId == null ) {
			synchronized ( FacebookAppIdProvider.class ) {

				// Checked again inside the lock because another thread may have filled the field
				// while this one waited.
				if ( FacebookAppIdProvider.sFacebookAppId == null ) {
					try {
						ApplicationInfo ai = applicationContext.getPackageManager().getApplicationInfo( applicationContext.getPackageName(), PackageManager.GET_META_DATA );
						Bundle aBundle = ai.metaData;
						String key = "com.facebook.sdk.ApplicationId";
						// If the manifest has no meta-data at all, metaData is null and this
						// throws NullPointerException. That exception is caught below, so the
						// field stays null and the next call tries again.
						FacebookAppIdProvider.sFacebookAppId = aBundle.getString( key );
					} catch ( PackageManager.NameNotFoundException | NullPointerException e ) {
						Log.e( FacebookAppIdProvider.LOG_TAG, "Failed to load meta-data for Facebook", e );
					}
				}
			}
		}

		return FacebookAppIdProvider.sFacebookAppId;
	}
}
