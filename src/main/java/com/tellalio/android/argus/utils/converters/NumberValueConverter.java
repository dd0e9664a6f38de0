/*
 * Converts arbitrary values to a java.lang.Number and moves numbers in and out of SQLite rows.
 * convert passes a Number through unchanged and maps a Boolean to a Byte. It parses text, or bytes
 * decoded as UTF-8, as a Long, and logs and returns null for anything else. setIntoContentValues
 * picks the ContentValues.put overload that matches the boxed type, so the stored width follows
 * the Java type. Text is sent through parseString and fed back into the same method. getFromCursor
 * chooses by SQLite column type, widening integer columns to Long and real columns to Double.
 */
package com.tellalio.android.argus.utils.converters;

import android.content.ContentValues;
import android.database.Cursor;

import com.tellalio.android.argus.utils.Log;

import java.nio.charset.Charset;
import java.util.Scanner;

/**
 * Any Number comes back unchanged, so 2.7 stays 2.7. Booleans become Byte 1 or 0.
 */
public class NumberValueConverter extends com.tellalio.android.argus.utils.converters.ValueConverter<Number> {

    private static final String TAG = "NumberValueConverter";

    public NumberValueConverter() {
    }

    public Class<Number> type() {
        return Number.class;
    }

    public Number convert(Object value) {
        if (value == null) {
            return null;
        } else if (value instanceof Number) {
            return (Number) value;
        } else if (value instanceof Boolean) {
            // The cast keeps the result a Byte, so true gives Byte 1 rather than Integer 1.
            return (byte)(((Boolean) value) ? 1 : 0);
        } else if (value instanceof CharSequence || value instanceof byte[]) {
            try {
                // Long.valueOf accepts only an integral decimal string. "42" gives 42L, while
                // "4.2" or "true" throws NumberFormatException, which is caught below and yields
                // null.
                return Long.valueOf(value instanceof byte[] ? new String((byte[])value, Charset.forName("UTF-8")) : value.toString());
            } catch (Throwable ex) {
                Log.e(TAG, "Cannot parse value to a " + type() + ": " + value);
                return null;
            }
        } else {
            Log.e(TAG, "Cannot cast value to a " + type() + ": " + value);
            return null;
        }
    }

    /**
     * Tries the narrowest reading first: boolean, int, long, float, then double. "true" gives Byte
     * 1 and "42" gives Integer 42. "3000000000" fails hasNextInt but passes hasNextLong, giving a
     * Long. "2.5" gives Float 2.5. Only the first token is read, so "7 apples" gives 7. Decimal
     * parsing follows the Scanner's default locale. A null string makes the Scanner constructor
     * throw, and the catch turns that into the logged null.
     */
    protected Number parseString(String value) {
        try {
            Scanner scanner = new Scanner(value);
            if (scanner.hasNextBoolean()) {
                return (byte)(scanner.nextBoolean() ? 1 : 0);
            } else if (scanner.hasNextInt()) {
                return scanner.nextInt();
            } else if (scanner.hasNextLong()) {
                return scanner.nextLong();
            } else if (scanner.hasNextFloat()) {
                return scanner.nextFloat();
            } else if (scanner.hasNextDouble()) {
                return scanner.nextDouble();
            }
        } catch (Throwable ex) {
            // falls through to the error log below
        }
        // Reached when no branch returned, either because the token matched none of the five types
        // or because the Scanner threw.
        Log.e(TAG, "Cannot cast value for to a " + type() + ": " + value);
        return null;
    }

    /**
     * Boolean is stored as a byte 0 or 1. Each numeric box goes to its own put overload, so a
     * Float stays a Float in the row.
     */
    @Override
    public void setIntoContentValues(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Boolean) {
            values.put(key, (byte)(((Boolean) value) ? 1 : 0));
        } else if (value instanceof Byte) {
            values.put(key, (Byte)value);
        } else if (value instanceof Short) {
            values.put(key, (Short)value);
        } else if (value instanceof Integer) {
            values.put(key, (Integer)value);
        } else if (value instanceof Long) {
            values.put(key, (Long)value);
        } else if (value instanceof Float) {
            values.put(key, (Float)value);
        } else if (value instanceof Double) {
            values.put(key, (Double)value);
        } else if (value instanceof CharSequence || value instanceof byte[]) {
            try {
                // parseString returns a Byte, Integer, Long, Float, Double or null, and each of
                // these hits an earlier branch. A null hits the first branch, so the recursion is
                // one level deep. "true" ends up stored as byte 1.
                setIntoContentValues(values, key, parseString(value instanceof byte[] ? new String((byte[])value, Charset.forName("UTF-8")) : value.toString()));
            } catch (Throwable ex) {
                Log.e(TAG, "Cannot parse value to a " + type() + ": " + value);
                values.putNull(key);
            }
        } else {
            Log.e(TAG, "Cannot cast value to a " + type() + ": " + value);
            values.putNull(key);
        }
    }

    @Override
    public Number getFromCursor(Cursor cursor, int columnIndex) {
        // Reads the column's current storage type from the cursor and delegates to the
        // three-argument form.
        return getFromCursor(cursor, columnIndex, cursor.getType(columnIndex));
    }

    @Override
    public Number getFromCursor(Cursor cursor, int columnIndex, int columnType) {
        // Stays null for SQL NULL, for an unknown type code, and when any read or parse throws.
        Number result = null;
        try {
            if (!cursor.isNull(columnIndex)) {
                switch (columnType) {
                case Cursor.FIELD_TYPE_INTEGER:
                    // Integer columns always come back as Long, even for small values, whereas
                    // text columns parsed below may give an Integer.
                    result = cursor.getLong(columnIndex);
                    break;

                case Cursor.FIELD_TYPE_FLOAT:
                    result = cursor.getDouble(columnIndex);
                    break;

                case Cursor.FIELD_TYPE_STRING:
                    result = parseString(cursor.getString(columnIndex));
                    break;

                case Cursor.FIELD_TYPE_BLOB:
                    // The blob is decoded as UTF-8 and then parsed like text. An unsupported
                    // encoding name would throw and be caught below.
                    result = parseString(new String(cursor.getBlob(columnIndex), "UTF-8"));
                    break;

                case Cursor.FIELD_TYPE_NULL:
                default:
                    break;
                }
            }
        } catch (Throwable ex) {
            // The failure is logged with its exception, and the method still returns null.
            Log.e(TAG, "Cannot cast cursor value to a " + type() + " from SQL type: " + columnType, ex);
        }

        return result;
    }
}
