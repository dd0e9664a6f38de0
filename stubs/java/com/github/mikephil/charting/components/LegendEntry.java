// Stand-in for MPAndroidChart written for this app: only the members the app calls.
package com.github.mikephil.charting.components;

/** One legend line: a coloured form and its label. */
public class LegendEntry {
    public String label;
    public Legend.LegendForm form = Legend.LegendForm.SQUARE;
    public int formColor;
}
