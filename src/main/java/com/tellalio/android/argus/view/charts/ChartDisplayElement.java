package com.tellalio.android.argus.view.charts;

import android.graphics.RectF;

/**
 * One thing the bar graph draws: a bar (rectangle and colour) or a label (text at the left of its
 * rectangle).
 */
public class ChartDisplayElement {

    private RectF rectangle;
    private int color;
    private String label;

    public RectF getRectangle() {
        return rectangle;
    }

    public void setRectangle(RectF rectangle) {
        this.rectangle = rectangle;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
