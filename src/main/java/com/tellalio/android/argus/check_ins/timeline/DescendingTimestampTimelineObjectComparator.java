/*
 * Orders timeline objects newest timestamp first, breaks equal timestamps by id in ascending
 * order, and puts a null argument before any non-null one.
 */
package com.tellalio.android.argus.check_ins.timeline;

import com.tellalio.android.argus.api.model.TimelineObject;

import java.util.Comparator;

public class DescendingTimestampTimelineObjectComparator implements Comparator<TimelineObject> {
    @Override
    public int compare(TimelineObject lhs, TimelineObject rhs) {
        int result;
        if (lhs != null && rhs != null) {
            long delta = rhs.getTimestamp() - lhs.getTimestamp();
            if (delta == 0) {
                result = lhs.getId().compareTo(rhs.getId());
            } else {
                // The long difference is clamped into int range so its sign survives the cast: lhs
                // at 0 and rhs at 5000000000 gives that delta, which becomes Integer.MAX_VALUE and
                // sorts lhs after rhs.
                result = (int) Math.max(Math.min(delta, Integer.MAX_VALUE), Integer.MIN_VALUE);
            }
        } else {
            result = lhs != null ? 1 : (rhs != null ? -1 : 0);
        }

        return result;
    }
}
