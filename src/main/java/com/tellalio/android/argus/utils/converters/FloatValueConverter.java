/*
 * Converts values to Float for ContentValues and reads Float from Cursor columns of each storage
 * class. Booleans become 1 or 0, numbers are narrowed to float precision, and text or UTF-8 blobs
 * are parsed. Failures are logged and yield null, which setIntoContentValues stores as SQL NULL.
 */
package com.tellalio.android.argus.utils.converters;

import android.content.ContentValues;
import android.database.Cursor;

import com.tellalio.android.argus.utils.Log;

import java.nio.charset.Charset;

public class FloatValueConverter extends ValueConverter<Float> {
	private static final String TAG = "FloatValueConverter";

	@Override
	public Class<Float> type() {
		return Float.class;
	}

	@Override
	public Float convert(Object value) {
		if(value == null) {
			return null;
		} else if(value instanceof Boolean) {
			return (float) (((Boolean) value) ? 1 : 0);
		} else if(value instanceof Number) {
			// Float keeps about 7 significant digits, so a Double 0.1 becomes 0.1f and precision
			// beyond that is dropped.
			return ((Number) value).floatValue();
		} else if(value instanceof CharSequence || value instanceof byte[]) {
			try {
				// Float.valueOf parses text such as "3.5", "1e2", "NaN" or "Infinity"; any other
				// text throws and yields null.
				return Float.valueOf((value instanceof byte[]) ? new String((byte[]) value, Charset.forName("UTF-8")) : value.toString());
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
		Float convertedValue = convert(value);
		if(convertedValue != null) {
			contentValues.put(key, convertedValue);
		} else {
			contentValues.putNull(key);
		}
	}

	@Override
	public Float getFromCursor(Cursor cursor, int columnIndex) {
		int columnType = cursor.getType(columnIndex);
		return getFromCursor(cursor, columnIndex, columnType);
	}

	@Override
	public Float getFromCursor(Cursor cursor, int columnIndex, int columnType) {
		Float converted = null;
		try {
			if (!cursor.isNull(columnIndex)) {
				switch (columnType) {
					// Integers above 2^24 lose precision: 16777217 reads back as 16777216.0.
					case Cursor.FIELD_TYPE_INTEGER: {
						// The integer is read as a long before widening to float.
						converted = (float) cursor.getLong(columnIndex);
						break;
					}
					case Cursor.FIELD_TYPE_FLOAT: {
						// SQLite's double is narrowed to float here.
						converted = cursor.getFloat(columnIndex);
						break;
					}
					case Cursor.FIELD_TYPE_STRING: {
						converted = Float.parseFloat(cursor.getString(columnIndex));
						break;
					}
					case Cursor.FIELD_TYPE_BLOB: {
						// Blob bytes are decoded as UTF-8 and parsed like text.
						converted = Float.parseFloat(new String(cursor.getBlob(columnIndex), "UTF-8"));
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
