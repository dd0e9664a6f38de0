/*
 * Serializable base for data entities; cIndex returns a cursor column's index by name, or -1 when
 * the cursor has no such column.
 */
package com.tellalio.android.argus.workoutplan.data;

import android.database.Cursor;

import java.io.Serializable;

public abstract class BaseDataEntity implements IDataEntity, Serializable {
    public int cIndex(Cursor cursor, String table) {
        return cursor.getColumnIndex(table);
    }
}
