/*
 * Converts values to Boolean for ContentValues and reads Boolean from Cursor columns of each
 * SQLite storage class. Both paths treat a positive number as true, but they read text
 * differently: convert() accepts words like "true", while the cursor path parses text as a byte
 * number. Failed conversions are logged and yield null, and setIntoContentValues stores null as
 * SQL NULL.
 */
package com.tellalio.android.argus.utils.converters;

import android.content.ContentValues;
import android.database.Cursor;

import com.tellalio.android.argus.utils.Log;

import java.nio.charset.Charset;

public class BooleanValueConverter extends ValueConverter<Boolean> {
	private static final String TAG = "BooleanValueConverter";

	@Override
	public Class<Boolean> type() {
		return Boolean.class;
	}

	@Override
	public Boolean convert(Object value) {
		if(value == null) {
			return null;
		} else if(value instanceof Boolean) {
			return (Boolean) value;
		} else if(value instanceof Number) {
			// Only the low byte is tested, so 1 gives true, while 256 (low byte 0) and -1 give
			// false.
			return ((Number) value).byteValue() > 0;
		} else if(value instanceof CharSequence || value instanceof byte[]) {
			try {
				// Boolean.valueOf accepts "true" in any case and turns all other text into false,
				// so ordinary text never reaches the catch; byte arrays are decoded as UTF-8
				// first.
				return Boolean.valueOf((value instanceof byte[]) ? new String((byte[]) value, Charset.forName("UTF-8")) : value.toString());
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
		Boolean convertedValue = convert(value);
		if(convertedValue != null) {
			contentValues.put(key, convertedValue);
		} else {
			contentValues.putNull(key);
		}
	}

	@Override
	public Boolean getFromCursor(Cursor cursor, int columnIndex) {
		int columnType = cursor.getType(columnIndex);
		return getFromCursor(cursor, columnIndex, columnType);
	}

	@Override
	public Boolean getFromCursor(Cursor cursor, int columnIndex, int columnType) {
		Boolean converted = null;
		try {
			if (!cursor.isNull(columnIndex)) {
				switch (columnType) {
					case Cursor.FIELD_TYPE_INTEGER: {
						// The column is read as a short and compared with 0: 5 gives true, while 0
						// and -3 give false.
						converted = cursor.getShort(columnIndex) > 0;
						break;
					}
					case Cursor.FIELD_TYPE_FLOAT: {
						// Any fraction above zero counts as true, so 0.5 gives true.
						converted = cursor.getFloat(columnIndex) > 0;
						break;
					}
					case Cursor.FIELD_TYPE_STRING: {
						// Text must parse as a byte number: "1" gives true, while "true" throws,
						// is caught below and yields null.
						converted = Byte.parseByte(cursor.getString(columnIndex)) > 0;
						break;
					}
					case Cursor.FIELD_TYPE_BLOB: {
						converted = Byte.parseByte(new String(cursor.getBlob(columnIndex), "UTF-8")) > 0;
						break;
					}
				}
			}
		} catch(Throwable e) {
			// A null result here means SQL NULL, a column type matching no case, or a failed read
			// or parse.
			Log.e(TAG, "Cannot cast cursor value to a " + type() + " from SQL type: " + columnType);
		}
		return converted;
	}
}
