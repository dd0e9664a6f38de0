/*
 * Converts values to Short and moves them in and out of SQLite rows. convert is the only write
 * path: setIntoContentValues stores its result, or SQL NULL when it yields null. Reading switches
 * on the SQLite column type. Failures in either direction are logged and give null.
 */
package com.tellalio.android.argus.utils.converters;

import android.content.ContentValues;
import android.database.Cursor;

import com.tellalio.android.argus.utils.Log;

import java.nio.charset.Charset;

public class ShortValueConverter extends com.tellalio.android.argus.utils.converters.ValueConverter<Short> {

    private static final String TAG = "ShortValueConverter";

    public ShortValueConverter() {
    }

    public Class<Short> type() {
        return Short.class;
    }

    public Short convert(Object value) {
        if (value == null) {
            return null;
        } else if (value instanceof Boolean) {
            return (short)(((Boolean) value) ? 1 : 0);
        } else if (value instanceof Number) {
            // shortValue narrows an integral number by keeping its low 16 bits, so 70000 becomes
            // 4464 (70000 − 65536). A Double 3.9 becomes 3.
            return  ((Number) value).shortValue();
        } else if (value instanceof CharSequence || value instanceof byte[]) {
            try {
                // Short.valueOf accepts only decimal integers from -32768 to 32767. "40000" or
                // "1.5" throws, and the catch turns that into a logged null.
                return Short.valueOf(value instanceof byte[] ? new String((byte[])value, Charset.forName("UTF-8")) : value.toString());
            } catch (Throwable ex) {
                Log.e(TAG, "Cannot parse value to a " + type() + ": " + value);
                return null;
            }
        } else {
            Log.e(TAG, "Cannot cast value to a " + type() + ": " + value);
            return null;
        }
    }

    @Override
    public void setIntoContentValues(ContentValues values, String key, Object value) {
        // Null input and unconvertible input both end up as SQL NULL, because convert returns null
        // for them.
        Short convertedValue = convert(value);
        if (convertedValue != null) {
            values.put(key, convertedValue);
        } else {
            values.putNull(key);
        }
    }

    @Override
    public Short getFromCursor(Cursor cursor, int columnIndex) {
        return getFromCursor(cursor, columnIndex, cursor.getType(columnIndex));
    }

    @Override
    public Short getFromCursor(Cursor cursor, int columnIndex, int columnType) {
        Short result = null;
        try {
            if (!cursor.isNull(columnIndex)) {
                switch (columnType) {
                case Cursor.FIELD_TYPE_INTEGER:
                    result = cursor.getShort(columnIndex);
                    break;

                case Cursor.FIELD_TYPE_FLOAT:
                    // The real value is truncated toward zero by the cast, so 2.9 becomes 2.
                    result = (short)cursor.getFloat(columnIndex);
                    break;

                case Cursor.FIELD_TYPE_STRING:
                    // The text must be an integer literal within short range. Otherwise parseShort
                    // throws, and the catch leaves the result null.
                    result = Short.parseShort(cursor.getString(columnIndex));
                    break;

                case Cursor.FIELD_TYPE_BLOB:
                    result = Short.parseShort(new String(cursor.getBlob(columnIndex), "UTF-8"));
                    break;

                case Cursor.FIELD_TYPE_NULL:
                default:
                    break;
                }
            }
        } catch (Throwable ex) {
            // This log call passes no exception, so only the column type is recorded.
            Log.e(TAG, "Cannot cast cursor value to a " + type() + " from SQL type: " + columnType);
        }

        return result;
    }
}
