/*
 * Decodes a fixed 10-byte little-endian time value into a Date with millisecond precision plus an
 * adjust-reason bitfield. The constructor parses at once, so null or a wrong length throws
 * IllegalArgumentException before an instance exists. fromBytes can be called again to overwrite
 * both fields.
 */
package com.solvobex.ambtsdk.lib.model;

import android.util.Log;

import com.solvobex.ambtsdk.lib.Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.Date;

public class CurrentTime {

    // Adjust reason bitfield
    public static final byte ADJUST_REASON_MANUAL_UPDATE = 0x01;
    public static final byte ADJUST_REASON_EXTERNAL_REFERENCE_UPDATE = 0x02;
    public static final byte ADJUST_REASON_TIME_ZONE_CHANGE = 0x04;
    /**
     * These are bit flags, so several can be set in one reason byte and each is tested with a
     * mask.
     */
    public static final byte ADJUST_REASON_DST_CHANGE = (byte)0x08;

    private Date mDate;
    private byte mAdjustReason;

    public CurrentTime(byte[] value) {
        this.fromBytes(value);
    }

    public void fromBytes(byte[] bytes) {
        if((bytes == null) || (bytes.length != 10)) {
            throw new IllegalArgumentException(bytes == null ? "Null bytes" : "Wrong byte count");
        }

        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        Date date = Util.readBTDateFromBuffer(buffer, false);

        // day of week
        buffer.get();

        // fractions of a second
        int fraction256 = buffer.get();
        // The byte is signed, so raw 0xC0 reads as -64 and becomes 192, meaning 192/256 of a
        // second.
        if(fraction256 < 0) {
            fraction256 += 256;
        }

        // Stored raw; 0x05, for example, means manual update and time zone change together.
        mAdjustReason = buffer.get();

        //
        // Conversion of fraction/256 second into milliseconds and correction of the timestamp
        //

        Log.d("CurrentTime", "Seconds: " + fraction256);

        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTime(date);

        Log.d("CurrentTime", date.toString());

        // Integer math truncates: fraction 128 gives 128*1000/256 = 500 ms, and 255 gives 996 ms
        // rather than 996.09.
        cal.add(Calendar.MILLISECOND, fraction256 * 1000 / 256);
        mDate = cal.getTime();

        Log.d("CurrentTime", mDate.toString());
    }

    public Date getDate() {
        return mDate;
    }

    public byte getAdjustReason() {
        return mAdjustReason;
    }
}
