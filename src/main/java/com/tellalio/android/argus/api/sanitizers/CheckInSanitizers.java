/*
 * Applies a shared, lazily built, read-only chain of check-in sanitizers, which holds only the
 * sleep-time sanitizer. Both overloads run every sanitizer in list order and pass a null check-in
 * through untouched. One threads an immutable check-in through the chain, and the other edits a
 * mutable one in place and reports whether anything changed.
 */
package com.tellalio.android.argus.api.sanitizers;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.MutableCheckIn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Utility class to perform sanitization of check-ins.
 *
 */
public class CheckInSanitizers
{
    private static List<CheckInSanitizer> mSanitizers;

    /**
     * Returns a list of all sanitizers to apply.
     *
     * @return a list of all sanitizers to apply
     */
    public static List<CheckInSanitizer> getSanitizers()
    {
        if (mSanitizers == null)
        {
            synchronized (CheckInSanitizers.class)
            {
                if (mSanitizers == null)
                {
                    List<CheckInSanitizer> sanitizers = new ArrayList<CheckInSanitizer>(1);
                    sanitizers.add(new SleepTimeCheckInSanitizer());
                    mSanitizers = Collections.unmodifiableList(sanitizers);
                }
            }
        }
        return mSanitizers;
    }

    public static ICheckIn sanitizeCheckIn(ICheckIn checkIn)
    {
        if (checkIn != null)
        {
            for (CheckInSanitizer sanitizer : getSanitizers())
            {
                // Each sanitizer gets the previous one's output, so a sanitizer that returns a new
                // object hands that object to the next one.
                checkIn = sanitizer.sanitizeCheckIn(checkIn);
            }
        }
        return checkIn;
    }

    public static boolean sanitizeCheckIn(MutableCheckIn checkIn)
    {
        boolean fixed = false;
        if (checkIn != null)
        {
            for (CheckInSanitizer sanitizer : getSanitizers())
            {
                boolean isSanitizerFixed = sanitizer.sanitizeCheckIn(checkIn);
                // The flag is combined only after the call, so a true from one sanitizer never
                // skips the later ones.
                fixed |= isSanitizerFixed;
            }
        }
        return fixed;
    }
}
