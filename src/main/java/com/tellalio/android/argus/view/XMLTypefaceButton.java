package com.tellalio.android.argus.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A Button whose font is set in XML by the "typeface" attribute, as in {@link XMLTypefaceTextView}.
 */
public class XMLTypefaceButton extends AppCompatButton {

    public XMLTypefaceButton(Context context) {
        super(context);
    }

    public XMLTypefaceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        XMLTypefaceTextView.applyXmlTypeface(this, context, attrs, 0);
    }

    public XMLTypefaceButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        XMLTypefaceTextView.applyXmlTypeface(this, context, attrs, defStyleAttr);
    }
}
