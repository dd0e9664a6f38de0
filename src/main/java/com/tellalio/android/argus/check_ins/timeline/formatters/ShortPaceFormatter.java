/*
 * Converts a speed into a pace of minutes and seconds per kilometre, or per mile for imperial
 * units, printed as "m:ss". Paces above 99:59 become an infinity sign. setUnitsType caches the
 * localized distance unit. When units are included, the "/unit" suffix is scaled down with a
 * RelativeSizeSpan.
 */
package com.tellalio.android.argus.check_ins.timeline.formatters;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.check_ins.timeline.decorators.CharSequenceDecorator;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.UnitsConversionUtils;
import com.tellalio.android.argus.utils.UnitsUtils;

import java.util.Locale;

/**
 * Short pace formatter: shows pace instead of "per hour".
 */
public class ShortPaceFormatter implements SpeedFormatter {

    private static final String INFINITY_CHARACTER = "\u221e";

    /** maximum limit assigned to 99 min 59 seconds **/
    private static final int MAX_LIMIT = 5999;
    /**
     * False from the no-argument constructor, so its output is the bare "m:ss".
     */
    private boolean mIncludeUnits;

    private UnitsType mUnitsType;

    /**
     * Empty until setUnitsType fills it; the no-argument constructor never does.
     */
    private String mUnits = "";

    @Override
    public void setPreciseFormat(boolean preciseFormat, int digits) {

    }

    private float mRelativeUnitsHeight = 0.65f;

    @Override
    public void setRelativeUnitsHeight(float value) {
        mRelativeUnitsHeight = Math.max(0.1f  ,Math.min(1, value));
    }


    public ShortPaceFormatter() {
    }

    public ShortPaceFormatter(UnitsType unitsType) {
        setUnitsType(unitsType);
        setIncludeUnits(true);
    }

    public ShortPaceFormatter(UnitsType unitsType, boolean includeUnits) {
        setUnitsType(unitsType);
        setIncludeUnits(includeUnits);
    }

    public void setIncludeUnits(boolean includeUnits) {
        mIncludeUnits = includeUnits;
    }

    public boolean isIncludingUnits() {
        return mIncludeUnits;
    }

    @Override
    public UnitsType getUnitsType() {
        return mUnitsType;
    }

    @Override
    public void setUnitsType(UnitsType value) {
        // The unit text is looked up once here, so getUnit and format use the value from the last
        // call.
        mUnits = UnitsUtils.getLongDistanceUnit(AppContextProvider.getContext(), value);
        mUnitsType = value;
    }

    @Override
    public CharSequence format(Number value) {
        return format(value, (CharSequenceDecorator) null);
    }

    @Override
    public CharSequence format(Number value, CharSequenceDecorator decorator) {
        String result = null;

        if (value != null) {
            // avoid divide by zero
            if (value.doubleValue() == 0) {
                // Only a zero speed is replaced. 1000 / 0.001 gives
                // 1,000,000 s, which exceeds MAX_LIMIT and shows infinity.
                value = 0.001;
            }

            // lets calculate how many seconds.
            int timeInSeconds;
            // A null units type falls back to UnitsType.DEFAULT before the comparison.
            if (UnitsType.IMPERIAL == (mUnitsType == null ? UnitsType.DEFAULT : mUnitsType)) {
                // use miles instead of km.
                timeInSeconds = (int)(1.0 / UnitsConversionUtils.metersToMiles(value.doubleValue()));
            }
            else {
                // Gives the seconds needed to cover 1000 m; e.g. 2.5 gives 400 s, shown as "6:40".
                // The cast truncates, so 401.9 s becomes 401.
                timeInSeconds = (int)( (1000) / value.doubleValue());
            }
            int secondsInMinute = timeInSeconds % 60;
            int minutes = timeInSeconds / 60;

            // Anything above 5999 s, that is 100:00 or more, is shown as the infinity sign,
            // decorated if a decorator is given.
            if (timeInSeconds > MAX_LIMIT) {
                return decorator == null ? INFINITY_CHARACTER : decorator.decorate(INFINITY_CHARACTER);
            }

            // Locale.US keeps ASCII digits whatever the device locale is; %02d pads seconds, so 7
            // becomes "07".
            result = String.format(Locale.US, "%d:%02d", minutes, secondsInMinute);
            if (mIncludeUnits) {
                CharSequence resultWithUnits = decorator == null ? result + "/" + mUnits : decorator.decorate(result + "/" + mUnits);
                SpannableString spannableString = new SpannableString(resultWithUnits);
                // The span starts right after "m:ss" and covers the "/" and the unit.
                spannableString.setSpan(new RelativeSizeSpan(mRelativeUnitsHeight),
                        result.length(),
                        spannableString.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                return spannableString;
            }

        }

        // Reached with null for a null value, or with the bare "m:ss" when units are off.
        return result;
    }

    @Override
    public CharSequence getUnit() {
        return mUnits;
    }

    @Override
    public CharSequence formatPlural(Number value, CharSequenceDecorator decorator) {
        return null;
    }

}
