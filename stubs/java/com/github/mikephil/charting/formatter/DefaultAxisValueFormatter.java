// Stand-in for MPAndroidChart written for this app: only the members the app calls.
package com.github.mikephil.charting.formatter;

/** Axis labels with a fixed number of decimal digits. */
public class DefaultAxisValueFormatter extends DefaultValueFormatter {
    public DefaultAxisValueFormatter(int digits) {
        super(digits);
    }
}
