/*
 * Picks a time-span range change listener based on a free flag. Free builds get a locking listener
 * that carries the pro package name, and other builds get a non-locking one. Instances come only
 * from promptingUpgradeTo, because the constructor is private.
 */
package com.tellalio.android.argus.main_menu;

import android.content.res.Resources;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.span_range.OnTimeSpanRangeChangedListener;

public class TimeSpanChangeListenerFactory {
    public static TimeSpanChangeListenerFactory promptingUpgradeTo(String proVersionPackageName) {
        return new TimeSpanChangeListenerFactory(proVersionPackageName);
    }

    private final String proVersionPackageName;

    public OnTimeSpanRangeChangedListener create(Resources resources) {
        // Reads the flag from the isFree boolean resource.
        return create(resources.getBoolean(R.bool.isFree));
    }

    public OnTimeSpanRangeChangedListener create(boolean isFree) {
        return isFree ? new LockingTimeSpanChangeListener(proVersionPackageName) : new NotLockingTimeSpanChangeListener();
    }

    private TimeSpanChangeListenerFactory(String proVersionPackageName) {
        this.proVersionPackageName = proVersionPackageName;
    }

}
