/*
 * Inflates a compound view with value, unit and description texts and a divider, then styles them
 * once from DetailedValueView attributes. The views have to exist before the attributes are
 * applied, so init runs createViews before loadXmlVariables. After that, callers set the value
 * text and change the unit and description views through the getters.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;

public class DetailedValue extends RelativeLayout {
	private XMLTypefaceTextView mValue;
	private XMLTypefaceTextView mDescription;
    private XMLTypefaceTextView mUnit;
    private View mDivider;
    private View subcontainer;

    public DetailedValue(final Context context) {
		super(context);
        init(context, null, 0);
	}

	public DetailedValue(final Context context, AttributeSet attrs) {
		super(context, attrs);
        init(context, attrs, 0);
	}

	public DetailedValue(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
	}
	
	public DetailedValue(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs, defStyle);
	}
	
	private void createViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.detailed_value, this, true);

        // The inner container whose width loadXmlVariables switches between full width and wrap
        // content.
        subcontainer = findViewById(R.id.linearLayout6);
        mValue = (XMLTypefaceTextView) findViewById(R.id.detailed_value_text_view_details_value);
        mUnit = (XMLTypefaceTextView) findViewById(R.id.detailed_value_text_view_details_units);
        mDescription = (XMLTypefaceTextView) findViewById(R.id.detailed_value_text_view_details_label);
        mDivider = findViewById(R.id.detailed_value_view_details_divider);
    }
	
	
	private void init(Context context, AttributeSet attrs, int defStyle) {
        createViews(context);
        // Must follow createViews, since the styling dereferences the views it looked up.
        loadXmlVariables(context, attrs, defStyle);
    }
	
	private void loadXmlVariables(Context context, AttributeSet attrs, int defStyle) {
		// Attrs is null for the one-argument constructor, so each value then comes from the theme
		// or from the defaults below.
		final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DetailedValueView, defStyle, 0);

		int defaultTextSize = 150;
		// Pixel sizes default to 150 px for both value and description when the attribute is
		// absent.
		int valueFontSize = typedArray.getDimensionPixelOffset(5, defaultTextSize);

		int defaultDescriptionFontSize = 150;
		int descriptionFontSize = typedArray.getDimensionPixelOffset(1, defaultDescriptionFontSize);
		
		// One colour is used for both the value and the description; the unit keeps its layout
		// colour.
		int textColor = typedArray.getColor(4, ContextCompat.getColor(context, R.color.white));
		
		// Defaults: full width on, divider hidden, description centred.
		boolean fullWidth = typedArray.getBoolean(3, true);
		boolean divider = typedArray.getBoolean(2, false);
		boolean align = typedArray.getBoolean(0, false);
		
		mValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueFontSize);
		mValue.setTextColor(textColor);
		
		
		mDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionFontSize);
		mDescription.setTextColor(textColor);
		
		
		// The unit is 58% of the value size, e.g. 150 px gives 87 px.
		mUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(valueFontSize*.58));

		mDivider.setVisibility(divider ? View.VISIBLE : View.GONE);
		mDescription.setGravity(align ? Gravity.LEFT : Gravity.CENTER);
		// Only the width depends on the flag; the height always wraps.
		LayoutParams lp = new LayoutParams(fullWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		subcontainer.setLayoutParams(lp);
		typedArray.recycle();
		if(!fullWidth){
			invalidate();
		}
	}
	
	public void setValueText(String value){
		mValue.setText(value);
	}

	public void setValueText(CharSequence value){
		mValue.setText(value);
	}

	public XMLTypefaceTextView getUnitView(){
		return mUnit;
	}
	
	public XMLTypefaceTextView getDescriptionView(){
		return mDescription;
	}
	
	/**
	 * Returns this view itself.
	 */
	public View getContainerView() {
		return this;
	}
}
