package com.solvobex.ambtsdk.lib;

import android.util.Log;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Utility/helper methods that can be used throughout the library
 *
 */
public class Util {
	/**
	 * Logging tag used when logging methods within this class
	 */
	private static final String LOG_TAG = "Utility";
	
	/**
	 * Parses an IEEE-11073 16-bit SFLOAT to a Java Float
	 * @param ieeeHalfFloat the raw 16-bit SFLOAT value
	 * @return Float representation of the SFLOAT
	 */
	public static float SFLOATToFloat(short ieeeHalfFloat) {

		float ret = 0.0f;
		float base = 0.0f;
		float pow = 0.0f;
		// The low 12 bits are the mantissa and the top 4 bits the exponent.
		int mantissaInt = ieeeHalfFloat & 0x0FFF;

		// Mantissa is a 12-bit signed value.
		// 0x0800 is the bit we will use to determine if the mantissa is negative or
		// unsigned. Mantissa is always stored in 2's compliment form.
		if (mantissaInt >= 0x0800) {
			// This is the two's complement of 12 bits: 0x0FFF becomes -1 and 0x0800 becomes -2048.
			mantissaInt = (0x0FFF - mantissaInt + 1) * -1;
		}

		// Special values
		if (ieeeHalfFloat == (short)0x07FE) {
			ret = Float.POSITIVE_INFINITY;
		}
		else if (ieeeHalfFloat >= (short)0x07FF && ieeeHalfFloat <= (short)0x0801) {
			ret = Float.NaN;
		}
		else if (ieeeHalfFloat == (short)0x0802) {
			ret = Float.NEGATIVE_INFINITY;
		} else {

			// Shifting the sign-extended value keeps the exponent signed, -8 to 7, e.g. 0xF0C8
			// gives exponent -1 and mantissa 200, so 20.0.
			base = mantissaInt;

			// The exponent is the signed upper 4 bits
			pow = ieeeHalfFloat >> 12;

			// Now that you know mantissa and exponent - use the formula
			// base * 10^pow to get the float value
			ret = base * (float)Math.pow(10.0, pow);
		}

		return ret;
	}
	
	/**
	 * Creates a Java Date object based on a GMT
	 * time zone from the given ByteBuffer
	 * @param data buffer positioned at the start of the serialized date
	 * @return Date object representing the deserialized date
	 */
	public static Date readBTDateFromBufferAsGMT(ByteBuffer data) {
		// Reads 9 bytes: a 16-bit year, month, day, hours, minutes, seconds and a signed 16-bit
		// offset. Year 0, day 0 and a month outside 1..12 fall back to the current date's value.
		Calendar c = Calendar.getInstance();
        short year = data.getShort();
        if (year == 0) year = (short)c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        // Wire months 1..12 map to Calendar's 0-based months, and any other byte keeps the current
        // month.
        byte bMonth = (byte)month;
        switch(data.get())
        {
        case 0x01:
            bMonth = 0x00;
            break;
        case 0x02:
            bMonth = 0x01;
            break;
        case 0x03:
            bMonth = 0x02;
            break;
        case 0x04:
            bMonth = 0x03;
            break;
        case 0x05:
            bMonth = 0x04;
            break;
        case 0x06:
            bMonth = 0x05;
            break;
        case 0x07:
            bMonth = 0x06;
            break;
        case 0x08:
            bMonth = 0x07;
            break;
        case 0x09:
            bMonth = 0x08;
            break;
        case 0x0A:
            bMonth = 0x09;
            break;
        case 0x0B:
            bMonth = 0x0A;
            break;
        case 0x0C:
            bMonth = 0x0B;
            break;
        }
        byte day = data.get();
        if (day == 0) day = (byte)c.get(Calendar.DAY_OF_MONTH);
        byte hours = data.get();
        byte minutes = data.get();
        byte seconds = data.get();
        
        short utcOffset = data.getShort();
        Log.d(LOG_TAG, "Offset: " + utcOffset);		
		
        // d uses the GMT time zone, and the offset is added as minutes, so 10:00
        // with offset 60 yields 11:00.
        Calendar d = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        d.clear();
        d.set((int)year, (int)bMonth, (int)day, (int)hours, (int)minutes, (int)seconds);
        Log.d(LOG_TAG, "Hours: " + d.get(Calendar.HOUR_OF_DAY) + " Minutes: " + d.get(Calendar.MINUTE));
        d.add(Calendar.MINUTE, utcOffset);
        Log.d(LOG_TAG, "Hours: " + d.get(Calendar.HOUR_OF_DAY) + " Minutes: " + d.get(Calendar.MINUTE));

		
		return d.getTime();
	}
	
	/**
	 * Creates a Java Date object from the given ByteBuffer
	 * when local time can be consider the time zone
	 * @param data buffer positioned at the start of the serialized date
	 * @param isUTC whether the date is interpreted in UTC instead of local time
	 * @return Date object representing the deserialized date
	 */
	public static Date readBTDateFromBuffer(ByteBuffer data, boolean isUTC) {
		// Reads exactly 7 bytes with the same layout and fallbacks as the GMT variant but no
		// offset field. Without isUTC the fields are taken in the default time zone.
		Calendar c = Calendar.getInstance();
        short year = data.getShort();
        if (year == 0) year = (short)c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        byte bMonth = (byte)month;
        switch(data.get())
        {
        case 0x01:
            bMonth = 0x00;
            break;
        case 0x02:
            bMonth = 0x01;
            break;
        case 0x03:
            bMonth = 0x02;
            break;
        case 0x04:
            bMonth = 0x03;
            break;
        case 0x05:
            bMonth = 0x04;
            break;
        case 0x06:
            bMonth = 0x05;
            break;
        case 0x07:
            bMonth = 0x06;
            break;
        case 0x08:
            bMonth = 0x07;
            break;
        case 0x09:
            bMonth = 0x08;
            break;
        case 0x0A:
            bMonth = 0x09;
            break;
        case 0x0B:
            bMonth = 0x0A;
            break;
        case 0x0C:
            bMonth = 0x0B;
            break;
        }
        byte day = data.get();
        if (day == 0) day = (byte)c.get(Calendar.DAY_OF_MONTH);
        byte hours = data.get();
        byte minutes = data.get();
        byte seconds = data.get();
		
        Calendar d = Calendar.getInstance();
        if (isUTC) d.setTimeZone(TimeZone.getTimeZone("UTC"));
        d.clear();
        // Calendar is lenient by default, so out-of-range fields such as hour 25 roll into the
        // next day rather than throwing.
        d.set((int)year, (int)bMonth, (int)day, (int)hours, (int)minutes, (int)seconds);
        Log.d(LOG_TAG, "Date: " + d.getTime());
        
		return d.getTime();
	}
	
	/**
	 * Serializes a date to the stream represented by the given ByteBuffer
	 * @param date the date to serialize to the buffer
	 * @param offset the offset to apply to the date, if any
	 * @param buffer the buffer to write the date to
	 */
	public static void writeBTDateToBuffer(Date date, Short offset, ByteBuffer buffer) {
		// Writes 9 bytes in whatever byte order the caller set on the buffer. Fields always come
		// out in GMT with a 1-based month, and a null offset writes 0.
		SimpleDateFormat format = new SimpleDateFormat("yyyy,MM,dd,HH,mm,ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		String formattedDate = format.format(date);
		String[] dateComponents = formattedDate.split(",");
		buffer.putShort(Short.valueOf(dateComponents[0]).shortValue());
		buffer.put(Byte.valueOf(dateComponents[1]));
		buffer.put(Byte.valueOf(dateComponents[2]));
		buffer.put(Byte.valueOf(dateComponents[3]));
		buffer.put(Byte.valueOf(dateComponents[4]));
		buffer.put(Byte.valueOf(dateComponents[5]));
		if (offset != null) {
			buffer.putShort(offset.shortValue());
		} else {
			buffer.putShort((short)0);
		}
	}
	
	/**
	 * Format the byte array parameter as an extended hexadecimal string
	 * @param b byte array to format
	 * @return extended hexadecimal string representation of the byte array
	 */
	public static String hexStringFromData(byte[] b) {
		StringBuilder s = new StringBuilder();
		// Null or empty input gives an empty string.
		if (b != null && b.length > 0) {
			s.append("0x");
			for (int i = 0; i < b.length; i++) {
				// A space precedes every group of four bytes after the first, e.g. six bytes give
				// 0x01020304 0506. Negative bytes print as two digits, -1 as ff.
				if (i % 4 == 0 && i > 1) {
					s.append(" ");
				}
				s.append(String.format("%02x", b[i]));
			}
		}
		return s.toString();
	}
	
	/**
	 * Log the string representation of the byte array to the Android
	 * LogCat console if a tag is set
	 * @param tag log tag; nothing is logged if it is null or empty
	 * @param message text prepended to the hexadecimal data
	 * @param b byte array to log the string representation of
	 */
	public static void logBinaryData(String tag, String message, byte[] b) {
		// The string is built even when the tag is null or empty and nothing is logged.
		String formatString = message == null ? "" : message;
		formatString += hexStringFromData(b);
		if (tag != null && !tag.isEmpty())
			Log.d(tag, formatString);
	}
}
