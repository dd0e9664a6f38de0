/*
 * Null-tolerant equality checks: two nulls count as equal, null against non-null counts as
 * unequal, and otherwise the result comes from the first argument's equals.
 */
package com.tellalio.android.argus.utils;

public class ComparisonUtils {
    public static <T> boolean safeEquals(T object1, T object2) {
        if ((object1 == null) != (object2 == null))
            return false;
        if (object1 == null && object2 == null)
            return true;
        return object1.equals(object2);
    }

    public static boolean areNotEqual(Object object1, Object object2) {
        // The reference check comes first, so the same object or two nulls return false without
        // calling equals.
        if (object1 != object2) {
            if (object1 != null) {
                return !object1.equals(object2);
            } else {
                return true;
            }
        }
        return false;
    }
}
