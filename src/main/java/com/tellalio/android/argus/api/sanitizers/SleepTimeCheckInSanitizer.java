package com.tellalio.android.argus.api.sanitizers;

import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.MutableCheckIn;

import java.util.Map;

/**
 * A check-in sanitizer for fixing sleep time check ins.
 *
 */
public class SleepTimeCheckInSanitizer implements CheckInSanitizer
{
    /**
     * Updates the stored times inside the check in.
     *
     * @param checkIn the check in
     * @param startMs start time in ms or null if not available
     * @param endMs end time in ms or null if not available
     * @param durationS duration in seconds, or null if not available
     * @param efficiencyPercentage sleep efficiency, in percentage, or null if not available
     * @return true if the provided values differed from those stored in the check in.
     */
    private boolean updateCheckIn(MutableCheckIn checkIn, Number startMs, Number endMs, Number durationS, Number efficiencyPercentage)
    {
        // Changes to true when any stored field is overwritten.
        boolean fixed = false;

        // Sanity-check and compute the values.
        if (startMs != null)
        {
            // Set end time to start time if it does not exist. In this case reset duration and
            // efficiency to 0.
            if (endMs == null)
            {
                // With no end time the sleep has zero length, so any duration or efficiency that
                // was passed in is dropped.
                endMs = startMs;
                durationS = 0.0;
                efficiencyPercentage = 0.0;
            }

            // Compute duration if not available.
            if (durationS == null)
            {
                // Milliseconds become seconds. For example, start 1000 and end 61000 give 60.0.
                durationS = (endMs.longValue() - startMs.longValue()) / 1e3;
            }

            // Set efficiency to 0.0 if not available.
            if (efficiencyPercentage == null)
            {
                efficiencyPercentage = 0.0;
            }
        }
        else
        {
            // Without a start time, end and duration are cleared, so the setters below receive
            // null.
            endMs = null;
            durationS = null;
            efficiencyPercentage = 0.0;
        }

        // Update start time.
        Long storedStartMs = checkIn.getStart();
        // This reference check skips the update when both are null or are the same object.
        // Otherwise the values are compared below.
        if (storedStartMs != startMs)
        {
            if (startMs == null || storedStartMs == null
                    || startMs.longValue() != storedStartMs.longValue())
            {
                checkIn.setStart(startMs != null ? startMs.longValue() : null);
                fixed = true;
            }
        }

        // Update end time.
        Long storedEndMs = checkIn.getEnd();
        if (storedEndMs != endMs)
        {
            if (endMs == null || storedEndMs == null
                    || endMs.longValue() != storedEndMs.longValue())
            {
                checkIn.setEnd(endMs != null ? endMs.longValue() : null);
                fixed = true;
            }
        }

        // Update duration.
        Double storedDurationS = checkIn.getDuration();
        // When durationS comes from the computation above, it is a new Double, so the value
        // comparison below does the deciding.
        if (storedDurationS != durationS)
        {
            if (durationS == null || storedDurationS == null
                    || durationS.doubleValue() != storedDurationS.doubleValue())
            {
                checkIn.setDuration(durationS != null ? durationS.doubleValue() : null);
                fixed = true;
            }
        }

        // Update efficiency.
        if (checkIn.getValue() != efficiencyPercentage.doubleValue())
        {
            checkIn.setValue(efficiencyPercentage.doubleValue());
            fixed = true;
        }

        return fixed;
    }

    @Override
    public boolean sanitizeCheckIn(MutableCheckIn checkIn) {
        if (checkIn != null && "sleepreport".equals(checkIn.getType())) {
            // Retrieve the sleep report portion of the check in.
            Map<String, Object> primaryValues = checkIn.getPropertyAsMap("sleepreport");

            // Retrieve the fields.
            if (primaryValues != null)
            {
                // Each field must be a Number or absent. Any other type throws ClassCastException.
                Number startMs = (Number) primaryValues.get("start");
                Number endMs = (Number) primaryValues.get("end");
                Number durationS = (Number) primaryValues.get("duration");
                Number efficiencyPercentage = (Number) primaryValues.get("efficiency");
                return updateCheckIn(checkIn, startMs, endMs, durationS, efficiencyPercentage);
            }
            else
            {
                // Fix times.
                return updateCheckIn(checkIn, checkIn.getStart(), checkIn.getEnd(), null, null);
            }
        } else {
            // Nothing to do - not a sleep check in.
            return false;
        }
    }

    @Override
    public ICheckIn sanitizeCheckIn(ICheckIn checkIn)
    {
        if (checkIn != null && "sleepreport".equals(checkIn.getType()))
        {
            MutableCheckIn mutableCheckIn;
            if (checkIn instanceof MutableCheckIn)
            {
                mutableCheckIn = (MutableCheckIn) checkIn;
            }
            else
            {
                // Immutable check-ins are copied so the sanitizer can write to them. The copy is
                // kept only if something changed.
                mutableCheckIn = new CheckIn(checkIn.getPrimaryValues(), checkIn.getSecondaryValues());
            }
            boolean fixed = sanitizeCheckIn(mutableCheckIn);
            if (fixed)
            {
                checkIn = mutableCheckIn;
            }
        }
        // Returns the same instance when nothing was fixed or the check-in is not a sleep report.
        return checkIn;
    }
}
