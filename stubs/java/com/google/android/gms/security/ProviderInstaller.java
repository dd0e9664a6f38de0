// Stand-in for Play services' ProviderInstaller written for this app: only the members the app calls.
// No Play services here; the platform's own security provider is the one in use, so there is nothing
// to install and every request reports it installed. It replaces the class of play-services-base.
package com.google.android.gms.security;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class ProviderInstaller {
    private ProviderInstaller() {
    }

    public interface ProviderInstallListener {
        void onProviderInstalled();

        void onProviderInstallFailed(int errorCode, Intent recoveryIntent);
    }

    /** Reports the provider installed on the main thread, as Play services answers. */
    public static void installIfNeededAsync(Context context, ProviderInstallListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onProviderInstalled);
    }
}
