// Stand-in for the Play Install Referrer library (com.android.installreferrer, not served here),
// which CleverTap calls when the app starts: the listener of a connection attempt.
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {

    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
