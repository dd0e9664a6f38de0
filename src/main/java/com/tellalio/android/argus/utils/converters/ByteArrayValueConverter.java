/*
 * Converts values to byte arrays for ContentValues and reads any non-null Cursor column back as
 * bytes. Text is encoded as UTF-8, and numeric columns are first turned into their decimal text.
 * Other input types, including numbers passed to convert(), are logged and become null, which
 * setIntoContentValues stores as SQL NULL.
 */
package com.tellalio.android.argus.utils.converters;

import android.content.ContentValues;
import android.database.Cursor;

import com.tellalio.android.argus.utils.Log;

public class ByteArrayValueConverter extends ValueConverter<byte[]> {
	private static final String TAG = "ByteArrayValueConverter";

	@Override
	public Class<byte[]> type() {
		return byte[].class;
	}

	@Override
	public byte[] convert(Object value) {
		if(value == null) {
			return null;
		} else if(value instanceof byte[]) {
			// The caller's array is returned as is, not copied.
			return (byte[])value;
		} else if(value instanceof CharSequence) {
            try {
                // Uses UTF-8, so "é" becomes two bytes.
                return value.toString().getBytes("UTF-8");
            } catch (Throwable throwable) {
                Log.e(TAG, "Cannot parse value to a " + type() + ": " + value);
                return null;
            }
        } else {
			Log.e(TAG, "Cannot cast value to a " + type() + ": " + value);
			return null;
		}
	}

	@Override
	public void setIntoContentValues(ContentValues contentValues, String key, Object value) {
		byte[] convertedValue = convert(value);
		if(convertedValue != null) {
			contentValues.put(key, convertedValue);
		} else {
			contentValues.putNull(key);
		}
	}

	@Override
	public byte[] getFromCursor(Cursor cursor, int columnIndex) {
		int columnType = cursor.getType(columnIndex);
		return getFromCursor(cursor, columnIndex, columnType);
	}

	@Override
	public byte[] getFromCursor(Cursor cursor, int columnIndex, int columnType) {
		byte[] converted = null;
		try {
			if (!cursor.isNull(columnIndex)) {
				switch (columnType) {
					case Cursor.FIELD_TYPE_INTEGER: {
						// An integer column becomes the bytes of its decimal text: 42 gives the
						// two bytes of "42".
						converted = String.valueOf(cursor.getLong(columnIndex)).getBytes("UTF-8");
						break;
					}
					case Cursor.FIELD_TYPE_FLOAT: {
                        // Uses Java's text form of a double, so 1.0 gives "1.0" and 1e10 gives
                        // "1.0E10".
                        converted = String.valueOf(cursor.getDouble(columnIndex)).getBytes("UTF-8");
                        break;
					}
					case Cursor.FIELD_TYPE_STRING: {
						converted = cursor.getString(columnIndex).getBytes("UTF-8");
						break;
					}
					case Cursor.FIELD_TYPE_BLOB: {
						// Blob bytes are returned unchanged.
						converted = cursor.getBlob(columnIndex);
						break;
					}
				}
			}
		} catch(Throwable e) {
			// Any failure is logged and returns null; a column type matching no case also leaves
			// null.
			Log.e(TAG, "Cannot cast cursor value to a " + type() + " from SQL type: " + columnType);
		}
		return converted;
	}
}
