package com.tellalio.android.argus.utils;

import android.app.Activity;

/**
 * Provides an Activity to code that depends on one.
 */
public interface ActivityProvider {
    /**
     * The interface has one method, so an implementation can be supplied as a lambda.
     */
    Activity provideActivity();
}
