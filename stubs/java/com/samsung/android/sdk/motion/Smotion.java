// Stand-in for the Samsung motion SDK written for this app: only the members the app calls. No real service behind it.
package com.samsung.android.sdk.motion;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

/** No Samsung motion hardware is here: initializing fails as on an unsupported device. */
public class Smotion {

    public void initialize(Context context) throws SsdkUnsupportedException {
        throw new SsdkUnsupportedException("Samsung motion is not supported on this device");
    }

    public boolean isFeatureEnabled(int type) {
        return false;
    }
}
