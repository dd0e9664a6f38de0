// Stand-in for MPAndroidChart written for this app: only the members the app calls.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

/** Turns axis values and entry values into label text. */
public abstract class ValueFormatter {
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }

    /** The text drawn beside an entry: its y value. */
    public String getPointLabel(Entry entry) {
        return getFormattedValue(entry.getY());
    }
}
