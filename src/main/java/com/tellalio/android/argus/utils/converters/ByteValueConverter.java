/*
 * Converts values to Byte for ContentValues and reads Byte from Cursor columns of each storage
 * class. Numbers are narrowed by Java's rules and wrap without error. Text must parse as a decimal
 * number in the range -128 to 127, or the result is null. Failures are logged rather than thrown,
 * and setIntoContentValues stores null as SQL NULL.
 */
package com.tellalio.android.argus.utils.converters;

import android.content.ContentValues;
import android.database.Cursor;

import com.tellalio.android.argus.utils.Log;

import java.nio.charset.Charset;

public class ByteValueConverter extends ValueConverter<Byte> {
	private static final String TAG = "ByteValueConverter";

	@Override
	public Class<Byte> type() {
		return Byte.class;
	}

	@Override
	public Byte convert(Object value) {
		if(value == null) {
			return null;
		} else if(value instanceof Number) {
			// Keeps only the low 8 bits: 300 gives 44, 128 gives -128, and a Double 2.9 gives 2.
			return ((Number) value).byteValue();
		} else if(value instanceof Boolean) {
			return (byte) (((Boolean) value) ? 1 : 0);
		} else if(value instanceof CharSequence || value instanceof byte[]) {
			try {
				// Byte.valueOf rejects text out of range instead of wrapping, so "200" throws and
				// yields null.
				return Byte.valueOf((value instanceof byte[]) ? new String((byte[]) value, Charset.forName("UTF-8")) : value.toString());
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
		Byte convertedValue = convert(value);
		if(convertedValue != null) {
			contentValues.put(key, convertedValue);
		} else {
			contentValues.putNull(key);
		}
	}

    @Override
    public Byte getFromCursor(Cursor cursor, int columnIndex) {
		int columnType = cursor.getType(columnIndex);
		return getFromCursor(cursor, columnIndex, columnType);
    }

    @Override
    public Byte getFromCursor(Cursor cursor, int columnIndex, int columnType) {
		Byte converted = null;
		try {
			if (!cursor.isNull(columnIndex)) {
				switch (columnType) {
					case Cursor.FIELD_TYPE_INTEGER: {
						// The short is narrowed to a byte, so a stored 300 reads back as 44.
						converted = (byte)cursor.getShort(columnIndex);
						break;
					}
					case Cursor.FIELD_TYPE_FLOAT: {
						// A float cast to byte is truncated toward zero through int first: 2.9
						// gives 2, and 300.5 gives 300 and then 44.
						converted = (byte)cursor.getFloat(columnIndex);
						break;
					}
					case Cursor.FIELD_TYPE_STRING: {
						converted = Byte.parseByte(cursor.getString(columnIndex));
						break;
					}
					case Cursor.FIELD_TYPE_BLOB: {
						// Blob bytes are decoded as UTF-8 text and then parsed the same way as a
						// string column.
						converted = Byte.parseByte(new String(cursor.getBlob(columnIndex), "UTF-8"));
						break;
					}
				}
			}
		} catch(Throwable e) {
			// Parse failures are swallowed here and return null.
			Log.e(TAG, "Cannot cast cursor value to a " + type() + " from SQL type: " + columnType);
		}
		return converted;
    }
}
