/*
 * Converts glucose readings between the server's mg/dL values and the user's display unit, and
 * parses and formats numbers with one static English-locale DecimalFormat. Values from the server
 * pass through unchanged for mg/dL and are divided by 18 for any other unit. Values going back are
 * multiplied by 18. The same formatter instance is used by both toDecimal and formatGlucose.
 */
package com.tellalio.android.argus.glucose;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class GlucoseConverter {

    public static final String UNIT_MMOL = "mmol/L";
    public static final String UNIT_MGDL = "mg/dL";

    private static final DecimalFormat df;

    static {
        df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ENGLISH);
        df.applyPattern("#.##");
        DecimalFormatSymbols sym = DecimalFormatSymbols.getInstance(Locale.ENGLISH);
        sym.setDecimalSeparator('.');
        sym.setGroupingSeparator(' ');
        df.setDecimalFormatSymbols(sym);
        // This overrides the two fraction digits of the "#.##" pattern, so output keeps at most
        // one decimal: 100.0 formats as "100" and 5.56 as "5.6".
        df.setMaximumFractionDigits(1);
        df.setMinimumFractionDigits(0);
    }
    public   static Number toDecimal(String value) throws ParseException {
        return df.parse(value);
    }

    public static double convertFromServerValue(double value, String units) {
            if (units.equals(UNIT_MGDL)) {
                return value;
            }
            // Any unit other than an exact "mg/dL" is handled as mmol/L, so 180 becomes 10.0.
            // units must not be null, because equals is called on it.
            return value / 18;

        }

    public static double convertFromServerValue(double value, UserProfile profile) {
        return convertFromServerValue(value, profile.getGlucoseUnitsOrDefault());
    }

    public static double convertToServerValue(double value, UserProfile profile)
    {
        if (profile.getGlucoseUnitsOrDefault().equals(UNIT_MGDL)) {
            return value;
        }
        // This reverses the division by 18: 5.5 mmol/L becomes 99 for the server.
        return value * 18;
    }



    /**
     * Only an exact "mmol/L" match selects the mmol hint string. Null or any other unit falls back
     * to the default glucose unit string.
     */
    public static int setupUnitHint(String units)
    {
        if (UNIT_MMOL.equals(units)) {
            return  R.string.glucose_mmol_unit;
        }
        return R.string.glucose_unit;
    }

    public static String formatGlucose(double value) {
        return df.format(value);
    }
}
