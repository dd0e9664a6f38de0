/*
 * Value object that pairs an activity type and subtype with an integer priority. Its ordering puts
 * higher priorities first and breaks ties by type and then by subtype, and equals and hashCode use
 * all three fields.
 */
package com.tellalio.android.argus.check_ins;

import java.io.Serializable;

/**
 * Priority of a particular activity (type & subtype), used for ordering.
 */
public class ActivityPriority implements Comparable<ActivityPriority>, Serializable {
    private final String type;
    private final String subtype;
    private final int priority;

    public ActivityPriority(String type, String subtype, int priority) {
        this.type = type;
        this.subtype = subtype;
        this.priority = priority;
    }

    public String getType() {
        return type;
    }

    public String getSubtype() {
        return subtype;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public int compareTo(ActivityPriority other) {
        // A null argument sorts after this object. Otherwise the result is other's priority minus
        // this one, so 5 against 3 gives -2 and the higher priority comes first.
        if (other == null) return -1;
        // compare by priority first
        int res = other.getPriority() - getPriority();
        // compare by type secondly
        if (res == 0 && type != null && other.getType() != null) {
            // Types are compared only when both are non-null; if either type is null, equal
            // priorities compare as 0 whatever the types and subtypes.
            res = type.compareTo(other.getType());
            // compare by subtype lastly
            if (res == 0) {
                // A null subtype sorts before any non-null one, and two null subtypes are equal.
                res = subtype == null ? (other.getSubtype() == null ? 0 : -1) : (other.getSubtype() == null ? 1 : subtype.compareTo(other.getSubtype()));
            }
        }
        return res;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ActivityPriority)) return false;

        ActivityPriority that = (ActivityPriority) o;

        if (priority != that.priority) return false;
        if (subtype != null ? !subtype.equals(that.subtype) : that.subtype != null) return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals checks, so equal objects hash alike.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (subtype != null ? subtype.hashCode() : 0);
        result = 31 * result + priority;
        return result;
    }
}
