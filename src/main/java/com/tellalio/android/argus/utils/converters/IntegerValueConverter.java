/*
 * Converts values to Integer for ContentValues and reads Integer from Cursor columns of each
 * storage class. Booleans become 1 or 0, and numbers are narrowed by Java's rules. Text or UTF-8
 * blobs must hold a whole decimal number in int range. Failures are logged and yield null, which
 * setIntoContentValues stores as SQL NULL.
 */
package com.tellalio.android.argus.utils.converters;

import android.content.ContentValues;
import android.database.Cursor;

import com.tellalio.android.argus.utils.Log;

import java.nio.charset.Charset;

public class IntegerValueConverter extends ValueConverter<Integer> {
	private static final String TAG = "IntegerValueConverter";

	@Override
	public Class<Integer> type() {
		return Integer.class;
	}

	@Override
	public Integer convert(Object value) {
		if(value == null) {
			return null;
		} else if(value instanceof Boolean) {
			return ((Boolean) value) ? 1 : 0;
		} else if(value instanceof Number) {
			// intValue truncates: 3.9 gives 3, and a Long 4294967297 keeps only its low 32 bits,
			// giving 1.
			return ((Number) value).intValue();
		} else if(value instanceof CharSequence || value instanceof byte[]) {
			try {
				// "12" parses, but "12.0" and "3000000000" throw and yield null.
				return Integer.valueOf((value instanceof byte[]) ? new String((byte[]) value, Charset.forName("UTF-8")) : value.toString());
			} catch(Throwable throwable) {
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
		Integer convertedValue = convert(value);
		if(convertedValue != null) {
			contentValues.put(key, convertedValue);
		} else {
			contentValues.putNull(key);
		}
	}

	@Override
	public Integer getFromCursor(Cursor cursor, int columnIndex) {
		int columnType = cursor.getType(columnIndex);
		return getFromCursor(cursor, columnIndex, columnType);
	}

	@Override
	public Integer getFromCursor(Cursor cursor, int columnIndex, int columnType) {
		Integer converted = null;
		try {
			if (!cursor.isNull(columnIndex)) {
				switch (columnType) {
					case Cursor.FIELD_TYPE_INTEGER: {
						converted = cursor.getInt(columnIndex);
						break;
					}
					case Cursor.FIELD_TYPE_FLOAT: {
						// A double cast to int is truncated toward zero and clamped: 2.7 gives 2,
						// -2.7 gives -2, and 1e10 gives 2147483647.
						converted = (int) cursor.getDouble(columnIndex);
						break;
					}
					case Cursor.FIELD_TYPE_STRING: {
						// Text needs a plain integer in int range; anything else throws and yields
						// null.
						converted = Integer.parseInt(cursor.getString(columnIndex));
						break;
					}
					case Cursor.FIELD_TYPE_BLOB: {
						// Blob bytes are decoded as UTF-8 and parsed like text.
						converted = Integer.parseInt(new String(cursor.getBlob(columnIndex), "UTF-8"));
						break;
					}
				}
			}
		} catch(Throwable e) {
			// A column type matching no case, or any failure, leaves null.
			Log.e(TAG, "Cannot cast cursor value to a " + type() + " from SQL type: " + columnType);
		}
		return converted;
	}
}
