/*
 * Static helper that takes the database as an explicit argument, forwards key and value to its
 * two-argument queryByProperty, and returns that cursor.
 */
package com.tellalio.android.argus.check_ins;

import com.tellalio.android.argus.db.ObjectCursor;

public final class CheckInsDatabase$_CC {
    public static ObjectCursor $default$queryByProperty(final CheckInsDatabase _this, final String key, final Object value) {
        return _this.queryByProperty(key, value);
    }
}
