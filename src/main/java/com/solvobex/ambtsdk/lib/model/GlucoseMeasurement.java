/*
 * Parses one little-endian glucose measurement record: a flags byte, a 16-bit sequence number, a
 * timestamp read by Util, then an optional time offset, an optional SFLOAT concentration with a
 * packed type/site byte, and an optional status annunciation. The flags decide which optional
 * parts are present and, with a fixed base of 10 bytes, the exact length the array must have. The
 * constructor parses at once and throws IllegalArgumentException on null or mismatched input. The
 * getters return the decoded fields.
 */
package com.solvobex.ambtsdk.lib.model;

import com.solvobex.ambtsdk.lib.Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

public class GlucoseMeasurement {

    /**
     * Values of the upper nibble of the type/site byte, which becomes mType.
     */
    public static final byte SAMPLE_TYPE_CAPILLARY_WHOLE_BLOOD = 1;
    public static final byte SAMPLE_TYPE_CAPILLARY_PLASMA = 2;
    public static final byte SAMPLE_TYPE_VENOUS_WHOLE_BLOOD = 3;
    public static final byte SAMPLE_TYPE_VENOUS_PLASMA = 4;
    public static final byte SAMPLE_TYPE_ARTERIAL_WHOLE_BLOOD = 5;
    public static final byte SAMPLE_TYPE_ARTERIAL_PLASMA = 6;
    public static final byte SAMPLE_TYPE_UNDETERMINED_WHOLE_BLOOD = 7;
    public static final byte SAMPLE_TYPE_UNDETERMINED_PLASMA = 8;
    public static final byte SAMPLE_TYPE_INTERSTITIAL_FLUID = 9;
    public static final byte SAMPLE_TYPE_CONTROL_SAMPLE = 10;

    /**
     * Values of the lower nibble, which becomes mSite; 15 is the largest value a nibble holds.
     */
    public static final byte SAMPLE_SITE_FINGER = 1;
    public static final byte SAMPLE_SITE_ALTERNATE_SITE_TEST = 2;
    public static final byte SAMPLE_SITE_EARLOBE = 3;
    public static final byte SAMPLE_SITE_CONTROL_SOLUTION = 4;
    public static final byte SAMPLE_SITE_NOT_AVAILABLE = 15;

    /**
     * Masks for the annunciation short; several may be set at once, so test each with &.
     */
    public static final short SENSOR_STATUS_BATTERY_LOW = 0x01;
    public static final short SENSOR_STATUS_SENSOR_MALFUNCTION = 0x02;
    public static final short SENSOR_STATUS_SAMPLE_SIZE_LOW = 0x04;
    public static final short SENSOR_STATUS_STRIP_INSERTION_ERROR = 0x08;
    public static final short SENSOR_STATUS_STRIP_INCORRECT_TYPE = 0x10;
    public static final short SENSOR_STATUS_HIGH_RESULT = 0x20;
    public static final short SENSOR_STATUS_LOW_RESULT = 0x40;
    public static final short SENSOR_STATUS_HIGH_TEMPERATURE = 0x80;
    public static final short SENSOR_STATUS_LOW_TEMPERATURE = 0x100;
    public static final short SENSOR_STATUS_STRIP_REMOVED = 0x200;
    public static final short SENSOR_STATUS_DEVICE_FAULT = 0x400;
    public static final short SENSOR_STATUS_TIME_FAULT = 0x800;
    public static final short SENSOR_STATUS_RESERVED = 0x1000;

    /**
     * Masks for the first byte; FLAG_UNITS chooses the molar scaling branch rather than marking an
     * optional field.
     */
    private static final byte FLAG_TIME_OFFSET_PRESENT = 0x01;
    private static final byte FLAG_CONCENTRATION_TYPE_AND_LOCATION_PRESENT = 0x02;
    private static final byte FLAG_UNITS = 0x04;
    private static final byte FLAG_ANNUNCIATION_PRESENT = 0x08;
    private static final byte FLAG_CONTEXT_FOLLOWS = 0x10;

    private int mSequenceNumber;
    private Date mTimestamp;
    private short mOffset;
    private float mGlucoseConcentration;
    private byte mType;
    private byte mSite;
    private short mAnnunciation;

    // TODO: handle Context follows bit

    public GlucoseMeasurement(byte[] value) {
        this.fromBytes(value);
    }

    public void fromBytes(byte[] bytes) {
        // Rejects null and anything shorter than the 10-byte base before the flags byte is read.
        if((bytes == null) || (bytes.length < 10)) {
            throw new IllegalArgumentException(bytes == null ? "Null input" : "Too few bytes");
        }

        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        byte flags = buffer.get();
        boolean hasOffset = (flags & FLAG_TIME_OFFSET_PRESENT) > 0;
        boolean hasConcentration = (flags & FLAG_CONCENTRATION_TYPE_AND_LOCATION_PRESENT) > 0;
        boolean isMolar = (flags & FLAG_UNITS) > 0;
        boolean hasAnnunciation = (flags & FLAG_ANNUNCIATION_PRESENT) > 0;

        // Sanity check for byte count
        int byteCount = 10;
        // Adds 2 bytes for the offset, 3 for the concentration with its type/site byte, and 2 for
        // the annunciation; flags 0x03 need 10+2+3 = 15 bytes, and any other length throws.
        if(hasOffset) {
            byteCount += 2;
        }
        if(hasConcentration) {
            byteCount += 3;
        }
        if(hasAnnunciation) {
            byteCount += 2;
        }
        if(bytes.length != byteCount) {
            throw new IllegalArgumentException("Wrong byte count");
        }

        short sequence = buffer.getShort();
        // getShort is signed, and adding 65536 maps the value into 0..65535, so raw 0xFFFF gives
        // 65535 instead of -1.
        mSequenceNumber = sequence >= 0 ? sequence : (65536 + sequence);

        mTimestamp = Util.readBTDateFromBuffer(buffer, true);

        if(hasOffset) {
            // The offset is signed and stored unscaled; it is reset to 0 when the flag is clear.
            mOffset = buffer.getShort();
        }
        else {
            mOffset = 0;
        }

        if(hasConcentration) {
            float c = Util.SFLOATToFloat(buffer.getShort());
            // Molar values are scaled by 1000 and 18.0182, so 0.0055 gives about 99.1. Otherwise c
            // is scaled by 100000 and rounded to a whole number, so 0.00099 gives 99; the special
            // values (infinity, NaN) stay as they are, as in the molar branch.
            if(isMolar) {
                mGlucoseConcentration = c * 1000 * 18.0182f;
            } else {
                mGlucoseConcentration = (float) Math.rint(c * 1000000 / 10);
            }

            byte bb = buffer.get();
            // The & 0x0f after the shift drops sign bits, so 0xA4, negative as a byte, still gives
            // type 10 and site 4; 0x11 gives capillary whole blood at the finger.
            mType = (byte)((bb >> 4) & 0x0f);
            mSite = (byte)((bb) & 0x0f);
        }

        if(hasAnnunciation) {
            // Raw bitfield to compare against the SENSOR_STATUS_ masks.
            mAnnunciation = buffer.getShort();
        }
    }

    public Date getTimestamp() {
        return mTimestamp;
    }

    public int getSequenceNumber() {
        return mSequenceNumber;
    }

    public float getGlucoseConcentration() {
        return mGlucoseConcentration;
    }

    public byte getMeasurementType() {
        return mType;
    }

    public byte getMeasurementSite() {
        return mSite;
    }

    public short getSensorStatusAnnunciation() {
        return mAnnunciation;
    }

    /**
     * Returns 0 when the record carried no offset.
     */
    public short getTimeOffset() {
        return mOffset;
    }
}
