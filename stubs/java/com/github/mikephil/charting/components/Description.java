// Stand-in for MPAndroidChart written for this app: only the members the app calls.
package com.github.mikephil.charting.components;

/** Text drawn in the chart's bottom right corner. */
public class Description extends ComponentBase {
    private String text = "";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
