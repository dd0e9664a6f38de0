/*
 * Converts values to Double for ContentValues and reads Double from Cursor columns of each storage
 * class. Booleans become 1.0 or 0.0, numbers are widened, and text or UTF-8 blobs are parsed as
 * decimal. Failures are logged and yield null, which setIntoContentValues stores as SQL NULL.
 */
package com.tellalio.android.argus.utils.converters;

import android.content.ContentValues;
import android.database.Cursor;

import com.tellalio.android.argus.utils.Log;

import java.nio.charset.Charset;

public class DoubleValueConverter extends ValueConverter<Double> {
	private static final String TAG = "DoubleValueConverter";

	@Override
	public Class<Double> type() {
		return Double.class;
	}

	@Override
	public Double convert(Object value) {
		if(value == null) {
			return null;
		} else if(value instanceof Number) {
			// Each Number is widened, so a Long above 2^53 can lose its lowest digits.
			return ((Number) value).doubleValue();
		} else if(value instanceof Boolean) {
			return (double) (((Boolean) value) ? 1 : 0);
		} else if(value instanceof CharSequence || value instanceof byte[]) {
			try {
				// Double.valueOf trims surrounding whitespace and accepts forms such as "1e3";
				// text like "abc" throws and yields null.
				return Double.valueOf((value instanceof byte[]) ? new String((byte[]) value, Charset.forName("UTF-8")) : value.toString());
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
		Double convertedValue = convert(value);
		if(convertedValue != null) {
			contentValues.put(key, convertedValue);
		} else {
			contentValues.putNull(key);
		}
	}

	@Override
	public Double getFromCursor(Cursor cursor, int columnIndex) {
		int columnType = cursor.getType(columnIndex);
		return getFromCursor(cursor, columnIndex, columnType);
	}

	@Override
	public Double getFromCursor(Cursor cursor, int columnIndex, int columnType) {
		Double converted = null;
		try {
			if (!cursor.isNull(columnIndex)) {
				switch (columnType) {
					case Cursor.FIELD_TYPE_INTEGER: {
						// The integer is read as a long and widened, so 9007199254740993 rounds to
						// 9007199254740992.0.
						converted = (double) cursor.getLong(columnIndex);
						break;
					}
					case Cursor.FIELD_TYPE_FLOAT: {
						converted = cursor.getDouble(columnIndex);
						break;
					}
					case Cursor.FIELD_TYPE_STRING: {
						// Text must parse as a double; an empty string throws and yields null.
						converted = Double.parseDouble(cursor.getString(columnIndex));
						break;
					}
					case Cursor.FIELD_TYPE_BLOB: {
						converted = Double.parseDouble(new String(cursor.getBlob(columnIndex), "UTF-8"));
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
