/*
 * Applies the span's typeface to the paint both when the text is measured and when it is drawn, so
 * measured widths match the drawn text. Where the surrounding text asks for bold or italic that
 * the new typeface lacks, apply fakes that style with fake bold text and a skew.
 */
package com.tellalio.android.argus.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws the spanned text in the given typeface, keeping the bold/italic style the text already
 * asks for.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {

    private final Typeface mTypeface;

    public CustomTypefaceSpan(Typeface typeface) {
        mTypeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(Paint paint) {
        final Typeface old = paint.getTypeface();
        final int oldStyle = old != null ? old.getStyle() : Typeface.NORMAL;
        // These are the style bits the old typeface had and the new one lacks. For example, a
        // BOLD_ITALIC old style over a NORMAL face leaves both BOLD and ITALIC, so both are faked
        // below.
        final int missing = oldStyle & ~mTypeface.getStyle();
        if ((missing & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((missing & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(mTypeface);
    }
}
