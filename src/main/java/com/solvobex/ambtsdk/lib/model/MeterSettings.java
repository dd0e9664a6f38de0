/*
 * Mutable holder for three meter display settings, each a raw byte defaulting to 0, which means
 * month-first dates, 12-hour time and mg/dL units. The TYPE_ codes number the settings and the
 * byte constants give their values. The setters store any byte without checking it against those
 * constants.
 */
package com.solvobex.ambtsdk.lib.model;

public class MeterSettings {

    public static final int TYPE_DATE_FORMAT = 0;
    public static final int TYPE_TIME_FORMAT = 1;
    public static final int TYPE_UNITS = 4;

    public static final byte DATE_FORMAT_MONTH_FIRST = 0x00;
    public static final byte DATE_FORMAT_DAY_FIRST = 0x01;

    public static final byte TIME_FORMAT_12_HOUR = 0x00;
    public static final byte TIME_FORMAT_24_HOUR = 0x01;

    public static final byte UNITS_MG_PER_DL = 0x00;
    public static final byte UNITS_MM_PER_L = 0x01;

    private byte mDateFormat = 0x00;
    private byte mTimeFormat = 0x00;
    private byte mUnits = 0x00;

    public byte getDateFormat() {
        return mDateFormat;
    }

    public void setDateFormat(byte dateFormat) {
        this.mDateFormat = dateFormat;
    }

    public byte getTimeFormat() {
        return mTimeFormat;
    }

    public void setTimeFormat(byte timeFormat) {
        this.mTimeFormat = timeFormat;
    }

    public byte getUnits() {
        return mUnits;
    }

    public void setUnits(byte units) {
        this.mUnits = units;
    }
}
