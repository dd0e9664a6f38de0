package com.tellalio.android.argus.view;

import android.widget.TextView;

/**
 * Contract for views that draw progress as segments of type T, with an upper and a lower text
 * label.
 */
public interface SegmentedProgressView<T> {

    /**
     * Set segments to draw with SegmentedProgressView
     */
    void setSegments(T... segments);

    /**
     * Sets the progress value
     */
    void setProgress(float progress);

    /**
     * Invalidate self and all children drawable views and their caches.
     */
    void invalidate();

    TextView getUpperText();

    TextView getLowerText();

    /**
     * Animate view smoothly to progress
     */
    void animateTo(float progress, int frameDelay);

    /**
     * @return the current progress
     */
    float getProgress();

    /**
     * The color that make color deeper or brighter then progress color
     * from what we start
     */
    void setColorFrom(int colorFrom);

    /**
     * The color that make color deeper or brighter then progress color
     * to what we finish
     */
    void setColorTo(int colorTo);

    /**
     * Blank space color color may be not set and that means that blank space
     * should be completely filled by progress color.
     */
    void setBlankProgressColor(int blankProgressColor);

    /**
     * This matches View.setTag, and invalidate matches View.invalidate, so an implementing View
     * already provides both.
     */
    void setTag(Object tag);
}
