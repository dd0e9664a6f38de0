// Stand-in for MPAndroidChart written for this app: only the members the app calls.
package com.github.mikephil.charting.components;

import java.util.List;

/** A row of forms and labels above or below the chart: one per data set, or a custom list. */
public class Legend extends ComponentBase {
    public enum LegendForm { SQUARE, CIRCLE }

    public enum LegendVerticalAlignment { TOP, BOTTOM }

    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private List<LegendEntry> custom;

    public LegendVerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
        this.verticalAlignment = alignment;
    }

    /** Null unless setCustom was called. */
    public List<LegendEntry> getCustom() {
        return custom;
    }

    public void setCustom(List<LegendEntry> entries) {
        this.custom = entries;
    }
}
