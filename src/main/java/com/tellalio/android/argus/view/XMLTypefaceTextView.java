package com.tellalio.android.argus.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.tellalio.android.argus.R;

/**
 * A TextView whose font is set in XML by the "typeface" attribute: a path in the assets, such as
 * fonts/roboto_regular.ttf (or a string resource holding one).
 */
public class XMLTypefaceTextView extends AppCompatTextView {

    public XMLTypefaceTextView(Context context) {
        super(context);
    }

    public XMLTypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyXmlTypeface(this, context, attrs, 0);
    }

    public XMLTypefaceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyXmlTypeface(this, context, attrs, defStyleAttr);
    }

    /**
     * Uses the font at the given assets path; a missing or unreadable path keeps the current font.
     */
    public void setTypefaceFromAssets(Context context, String typefacePath) {
        setTypefaceFromAssets(this, context, typefacePath);
    }

    static void applyXmlTypeface(TextView view, Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs == null || view.isInEditMode()) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XMLCustomTypefaceTextView, defStyleAttr, 0);
        String typefacePath = a.getString(R.styleable.XMLCustomTypefaceTextView_typeface);
        a.recycle();
        setTypefaceFromAssets(view, context, typefacePath);
    }

    static void setTypefaceFromAssets(TextView view, Context context, String typefacePath) {
        Typeface typeface = CenteredCustomFontView.loadTypeface(context, typefacePath);
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }
}
