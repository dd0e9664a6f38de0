package com.tellalio.android.argus.premium;

/**
 * Told whether the purchase receipt reached the server.
 */
interface PremiumCallbackInterface {
    void success();

    void failure();
}
