/*
 * Converts values to Long for ContentValues and reads Long from Cursor columns of each storage
 * class. Booleans become 1 or 0, numbers are truncated to whole values, and text or UTF-8 blobs
 * must hold a whole decimal number. Failures are logged and yield null, which setIntoContentValues
 * stores as SQL NULL.
 */
package com.tellalio.android.argus.utils.converters;

import android.content.ContentValues;
import android.database.Cursor;

import com.tellalio.android.argus.utils.Log;

import java.nio.charset.Charset;

public class LongValueConverter extends ValueConverter<Long> {
	private static final String TAG = "LongValueConverter";

	@Override
	public Class<Long> type() {
		return Long.class;
	}

	@Override
	public Long convert(Object value) {
		if(value == null) {
			return null;
		} else if(value instanceof Boolean) {
			return ((Boolean) value) ? 1L : 0L;
		} else if(value instanceof Number) {
			// longValue truncates fractions, so 2.9 gives 2.
			return ((Number) value).longValue();
		} else if(value instanceof CharSequence || value instanceof byte[]) {
			try {
				// "123" parses, while decimals such as "1.5" throw and yield null.
				return Long.valueOf((value instanceof byte[]) ? new String((byte[]) value, Charset.forName("UTF-8")) : value.toString());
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
		Long convertedValue = convert(value);
		if(convertedValue != null) {
			contentValues.put(key, convertedValue);
		} else {
			contentValues.putNull(key);
		}
	}

	@Override
	public Long getFromCursor(Cursor cursor, int columnIndex) {
		int columnType = cursor.getType(columnIndex);
		return getFromCursor(cursor, columnIndex, columnType);
	}

	@Override
	public Long getFromCursor(Cursor cursor, int columnIndex, int columnType) {
		Long converted = null;
		try {
			if (!cursor.isNull(columnIndex)) {
				switch (columnType) {
					case Cursor.FIELD_TYPE_INTEGER: {
						converted = cursor.getLong(columnIndex);
						break;
					}
					case Cursor.FIELD_TYPE_FLOAT: {
						// A double cast to long is truncated toward zero and clamped to the long
						// range: -1.5 gives -1.
						converted = (long) cursor.getDouble(columnIndex);
						break;
					}
					case Cursor.FIELD_TYPE_STRING: {
						// Text must be a whole number in long range, or it throws and yields null.
						converted = Long.parseLong(cursor.getString(columnIndex));
						break;
					}
					case Cursor.FIELD_TYPE_BLOB: {
						// Blob bytes are decoded as UTF-8 and parsed like text.
						converted = Long.parseLong(new String(cursor.getBlob(columnIndex), "UTF-8"));
						break;
					}
				}
			}
		} catch(Throwable e) {
			// The caught exception is logged with the message; null is returned for any failure or
			// for a column type matching no case.
			Log.e(TAG, "Cannot cast cursor value to a " + type() + " from SQL type: " + columnType, e);
		}
		return converted;
	}
}
