/*
 * Turns values into String and moves them in and out of SQLite rows. convert uses toString for
 * text, Boolean and Number, decodes byte arrays as UTF-8, and logs and returns null for other
 * types. setIntoContentValues stores that result, or SQL NULL. getFromCursor reads any column type
 * as text, formatting numbers with String.valueOf and decoding blobs as UTF-8.
 */
package com.tellalio.android.argus.utils.converters;

import android.content.ContentValues;
import android.database.Cursor;

import com.tellalio.android.argus.utils.Log;

import java.nio.charset.Charset;

public class StringValueConverter extends com.tellalio.android.argus.utils.converters.ValueConverter<String> {

    private static final String TAG = "StringValueConverter";

    public StringValueConverter() {
    }

    public Class<String> type() {
        return String.class;
    }

    public String convert(Object value) {
        if (value == null) {
            return null;
        } else if (value instanceof CharSequence) {
            try {
                return value.toString();
            } catch (Throwable ex) {
                Log.e(TAG, "Cannot parse value to a " + type() + ": " + value);
                return null;
            }
        } else if (value instanceof Boolean) {
            // Gives "true" or "false".
            return value.toString();
        } else if (value instanceof Number) {
            // Uses the number's own toString, so Double 2.0 gives "2.0" and Integer 7 gives "7".
            return value.toString();
        } else if (value instanceof byte[]) {
            try {
                // This Charset-based constructor replaces malformed byte sequences instead of
                // throwing, so invalid bytes still produce a String.
                return new String((byte[]) value, Charset.forName("UTF-8"));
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
        // A null result, from null input or an unsupported type, is written as SQL NULL.
        String convertedValue = convert(value);
        if (convertedValue != null) {
            values.put(key, convertedValue);
        } else {
            values.putNull(key);
        }
    }

    @Override
    public String getFromCursor(Cursor cursor, int columnIndex) {
        return getFromCursor(cursor, columnIndex, cursor.getType(columnIndex));
    }

    @Override
    public String getFromCursor(Cursor cursor, int columnIndex, int columnType) {
        String result = null;
        try {
            if (!cursor.isNull(columnIndex)) {
                switch (columnType) {
                case Cursor.FIELD_TYPE_INTEGER:
                    // Reading as long keeps all 64 bits of an integer column, so 5 gives "5".
                    result = String.valueOf(cursor.getLong(columnIndex));
                    break;

                case Cursor.FIELD_TYPE_FLOAT:
                    // A REAL column holding 3 gives "3.0", because the value is formatted as a
                    // double.
                    result = String.valueOf(cursor.getDouble(columnIndex));
                    break;

                case Cursor.FIELD_TYPE_STRING:
                    result = cursor.getString(columnIndex);
                    break;

                case Cursor.FIELD_TYPE_BLOB:
                    // This constructor takes the charset by name and declares
                    // UnsupportedEncodingException. The catch below handles it.
                    result = new String(cursor.getBlob(columnIndex), "UTF-8");
                    break;

                case Cursor.FIELD_TYPE_NULL:
                default:
                    break;
                }
            }
        } catch (Throwable ex) {
            // Any failure is logged with its exception, and the method returns null.
            Log.e(TAG, "Cannot cast cursor value to a " + type() + " from SQL type: " + columnType, ex);
        }

        return result;
    }
}
