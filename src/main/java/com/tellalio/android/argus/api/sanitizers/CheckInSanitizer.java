package com.tellalio.android.argus.api.sanitizers;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.MutableCheckIn;

/**
 * Fixes inconsistent values of one kind of check-in.
 */
public interface CheckInSanitizer
{
    /**
     * Fixes the check-in in place.
     *
     * @return true if anything was changed
     */
    boolean sanitizeCheckIn(MutableCheckIn checkIn);

    /**
     * @return the fixed check-in (a mutable copy when something had to change), or the given one
     */
    ICheckIn sanitizeCheckIn(ICheckIn checkIn);
}
