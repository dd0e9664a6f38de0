/*
 * Decodes a fixed 9-byte little-endian value into a timestamp read by Util and a signed 16-bit
 * offset. The constructor parses at once and throws IllegalArgumentException on null or any other
 * length.
 */
package com.solvobex.ambtsdk.lib.model;

import android.util.Log;

import com.solvobex.ambtsdk.lib.Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

public class SolvoBexTime {

    private Date mDate;
    private short mOffset_min;

    public SolvoBexTime(byte[] value) {
        this.fromBytes(value);
    }

    public void fromBytes(byte[] bytes) {
        if((bytes == null) || (bytes.length != 9)) {
            throw new IllegalArgumentException(bytes == null ? "Null bytes" : "Wrong byte count");
        }

        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        mDate = Util.readBTDateFromBuffer(buffer, true);

        // Stored exactly as read and not applied to mDate.
        mOffset_min = buffer.getShort();

        Log.d("SolvoBexTime", mDate.toString());
    }

    public Date getDate() {
        return mDate;
    }

    public short getOffset() {
        return mOffset_min;
    }
}
