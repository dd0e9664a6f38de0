/*
 * Base for stored records; cIndex returns a cursor column's index by name, or -1 if the column is
 * absent.
 */
package com.cyvoria.glucosebuddyfree.data;

import android.database.Cursor;

import java.io.Serializable;

public abstract class BaseDataEntity implements IDataEntity,Serializable {
    public int cIndex(Cursor c, String fieldString) {
        return c.getColumnIndex(fieldString);
    }
}
