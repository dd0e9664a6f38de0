/*
 * Sorts boxed timestamps ascending with Long.compare; a null element throws NullPointerException
 * when unboxed.
 */
package com.tellalio.android.argus.tracking.steps;

import java.util.Comparator;

/**
 * {@link Comparator} ordering timestamps ascending.
 *
 */
public final class TimestampComparator implements Comparator<Long> {
    @Override
    public int compare(Long o1, Long o2) {
        return Long.compare(o1, o2);
    }
}
