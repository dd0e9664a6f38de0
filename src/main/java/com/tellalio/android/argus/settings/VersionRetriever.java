package com.tellalio.android.argus.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Log;

public class VersionRetriever {
    private static final String LOG_TAG = VersionRetriever.class.getSimpleName();

    public static String getVersion(Context context, boolean includeCopyright) {
        PackageInfo info;
		try {
			info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(LOG_TAG, "Could not get version string!", e);
			return null;
		}
		
        String version = info.versionName;
        // A versionCode of 0 is what marks a developers build here.
        boolean developersBuild = (info.versionCode == 0);

        // Example: versionName 2.1 with versionCode 0 gives "Version 2.1 (developers build)"; a
        // null versionName prints as "null" through %s.
        String formattedVersion = String.format("Version %s" + (developersBuild ? " (developers build)" : ""), version);
        if (includeCopyright) {
            formattedVersion += "\n" + getCopyright(context);
        }
		return formattedVersion;
	}

    public static String getCopyright(Context context) {
        return context.getString(R.string.copyright_short);
    }

    public static String getVersionCode(){
        Context context = AppContextProvider.getContext();
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "Could not get version string!", e);
            // Unlike getVersion, a failed lookup here gives a fixed string rather than null.
            return "5.36.9582";
        }

        return info.versionName;
    }
	
}
