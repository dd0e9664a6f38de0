/*
 * Decodes a 16-bit feature bitfield into eleven boolean support flags, one for each bit from 0x01
 * to 0x400. The constructor decodes at once, and fromBytes can be called again to replace every
 * flag. The getters only read the stored result. Bits above 0x400 are ignored.
 */
package com.solvobex.ambtsdk.lib.model;

public class GlucoseFeatures {

    private boolean mIsLowBatteryDetectionSupported;
    private boolean mIsSensorMalfunctionDetectionSupported;
    private boolean mIsSensorSampleSizeSupported;
    private boolean mIsSensorStripInsertionErrorDetectionSupported;
    private boolean mIsSensorStripTypeErrorDetectionSupported;
    private boolean mIsResultHighLowDetectionSupported;
    private boolean mIsTemperatureHighLowDetectionSupported;
    private boolean mIsSensorReadInterruptionDetectionSupported;
    private boolean mIsGeneralDeviceFaultSupported;
    private boolean mIsTimeFaultSupported;
    private boolean mIsMultipleBondSupported;

    public GlucoseFeatures(short value) {
        this.fromBytes(value);
    }

    /**
     * Each line masks one bit, so 0x0003 sets only low battery and sensor malfunction. The short
     * is sign-extended to int, but each mask is small and positive, so a negative input such as
     * (short)0x8000 still gives all flags false.
     */
    public void fromBytes(short features) {
        mIsLowBatteryDetectionSupported = (features & 0x01) > 0;
        mIsSensorMalfunctionDetectionSupported = (features & 0x02) > 0;
        mIsSensorSampleSizeSupported = (features & 0x04) > 0;
        mIsSensorStripInsertionErrorDetectionSupported = (features & 0x08) > 0;
        mIsSensorStripTypeErrorDetectionSupported = (features & 0x10) > 0;
        mIsResultHighLowDetectionSupported = (features & 0x20) > 0;
        mIsTemperatureHighLowDetectionSupported = (features & 0x40) > 0;
        mIsSensorReadInterruptionDetectionSupported = (features & 0x80) > 0;
        // Flags from 0x100 upward sit in the high byte, so they need the full short; a value built
        // from one byte would leave them false.
        mIsGeneralDeviceFaultSupported = (features & 0x100) > 0;
        mIsTimeFaultSupported = (features & 0x200) > 0;
        mIsMultipleBondSupported = (features & 0x400) > 0;

    }

    public boolean isLowBatteryDetectionSupported() {
        return mIsLowBatteryDetectionSupported;
    }

    public boolean isSensorMalfunctionDetectionSupported() {
        return mIsSensorMalfunctionDetectionSupported;
    }

    public boolean isSensorSampleSizeSupported() {
        return mIsSensorSampleSizeSupported;
    }

    public boolean isSensorStripInsertionErrorDetectionSupported() {
        return mIsSensorStripInsertionErrorDetectionSupported;
    }

    public boolean isSensorStripTypeErrorDetectionSupported() {
        return mIsSensorStripTypeErrorDetectionSupported;
    }

    public boolean isResultHighLowDetectionSupported() {
        return mIsResultHighLowDetectionSupported;
    }

    public boolean isTemperatureHighLowDetectionSupported() {
        return mIsTemperatureHighLowDetectionSupported;
    }

    public boolean isSensorReadInterruptionDetectionSupported() {
        return mIsSensorReadInterruptionDetectionSupported;
    }

    public boolean isGeneralDeviceFaultSupported() {
        return mIsGeneralDeviceFaultSupported;
    }

    public boolean isTimeFaultSupported() {
        return mIsTimeFaultSupported;
    }

    public boolean isMultipleBondSupported() {
        return mIsMultipleBondSupported;
    }
}
