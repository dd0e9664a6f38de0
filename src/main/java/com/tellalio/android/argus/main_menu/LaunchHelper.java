package com.tellalio.android.argus.main_menu;

import com.tellalio.android.BaseApplication;
import com.tellalio.android.argus.utils.AppContextProvider;

/**
 * The activity the app starts with, as its Application chooses it.
 */
public final class LaunchHelper {

    private LaunchHelper() {
    }

    public static Class<?> getLauncherClass() {
        BaseApplication application = (BaseApplication) AppContextProvider.getContext().getApplicationContext();
        return application.getLauncherClass();
    }
}
