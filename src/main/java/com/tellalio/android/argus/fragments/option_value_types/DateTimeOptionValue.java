/*
 * Holds a Date-valued option plus optional lower and upper bounds, a fallback default date, a
 * display mode and a time zone. Only the value, default and bounds come in through the
 * constructor: the mode starts as MODE_DATETIME and the time zone stays null until setTimeZone is
 * called. Equality and hashing are inherited from OptionValue, so mode, bounds, default and zone
 * do not affect them.
 */
package com.tellalio.android.argus.fragments.option_value_types;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeOptionValue extends OptionValue {

    /**
     * MODE_DATETIME is MODE_TIME | MODE_DATE, the two bit flags combined.
     */
    public static final int MODE_TIME = 0x01;
    public static final int MODE_DATE = 0x02;
    public static final int MODE_DATETIME = 0x03;

    private int mMode;
    private Date mMinDateValue;
    private Date mMaxDateValue;
    private Date mDefaultDate;
    private TimeZone mTimeZone;

    public DateTimeOptionValue(int valueType,
                               boolean isEnabled,
                               boolean isOptional,
                               CharSequence name,
                               Date value,
                               Date defaultValue,
                               Date minDateValue,
                               Date maxDateValue) {
        super(valueType, isEnabled, isOptional, name, value);

        mDefaultDate = defaultValue;
        mMinDateValue = minDateValue;
        mMaxDateValue = maxDateValue;
        mMode = MODE_DATETIME;
    }

    @Override
    public Date getValue() {
        return (Date) super.getValue();
    }

    public void setValue(Date value) {
        super.setValue(value);
    }

    @Override
    public void setValue(Object value) {
        setValue((Date) value);
    }

    public void setMode(int mode) {
        // Only 1 and 2 are kept as given; any other value, such as 0, -4 or 7, becomes
        // MODE_DATETIME (3).
        if (mode <= 0 || mode >= MODE_DATETIME) {
            mode = MODE_DATETIME;
        }
        mMode = mode;
    }

    public int getMode() {
        return mMode;
    }

    public void setTimeZone(TimeZone timeZone) {
        if (timeZone == null) {
            // A null zone is replaced by the zone of a calendar for the default locale, so after
            // this call getTimeZone does not return null.
            timeZone = GregorianCalendar.getInstance(Locale.getDefault()).getTimeZone();
        }
        mTimeZone = timeZone;
    }

    public TimeZone getTimeZone() {
        return mTimeZone;
    }

    public Date getMinDateValue() {
        return mMinDateValue;
    }

    public Date getMaxDateValue() {
        return mMaxDateValue;
    }

    public void setMinDateValue(Date minDateValue) {
        mMinDateValue = minDateValue;
    }

    public void setMaxDateValue(Date maxDateValue) {
        mMaxDateValue = maxDateValue;
    }

    public Date getDefaultDate() {
        if (mDefaultDate == null) {
            // With no default set, each call returns a fresh Date for the current moment.
            return new Date();
        }
        return mDefaultDate;
    }

    public void setDefaultDate(Date defaultDate) {
        mDefaultDate = defaultDate;
    }
}
