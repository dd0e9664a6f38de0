/*
 * A ViewGroup holding one right-aligned TextView that shows a numeric readout in a font loaded
 * from assets. The text size is recomputed from the layout height on each layout pass. setDim
 * switches between the on and dim colors, changing the TextView only when the state differs.
 */
package com.tellalio.android.instantheartrate.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.instantheartrate.utils.Utils;

public class MonitorViewLCD extends ViewGroup {
	public TextView lcd;
	public TextView measurementLabel;
	TextView lcdBack;

	boolean isDim = false;
	int colorOn;
	int colorDim;
	int colorBack;

	Typeface lcdFont;

	public MonitorViewLCD(Context context) {
		super(context);
		init();
	}

	public MonitorViewLCD(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public MonitorViewLCD(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MonitorViewLCD(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	void init() {
		colorOn = Color.argb(255, 255, 255, 255);
		colorDim = Color.argb(255, 255, 255, 255);
		colorBack = Color.argb(25, 255, 255, 255);

		lcdFont = TextUtils.loadTypefaceFromAssets(getContext(), getResources().getString(R.string.font_path_textmeone_regular));

		lcd = new TextView(getContext());
		lcd.setTypeface(lcdFont);
		lcd.setText("00");
		// Starting size is dp2px(50) read as sp by setTextSize(float); onLayout replaces it with a
		// pixel size. getInstance here also sets the shared density.
		lcd.setTextSize(Utils.getInstance(getContext()).dp2px(50));
		lcd.setTextColor(colorOn);
		lcd.setGravity(Gravity.RIGHT);
		lcd.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
		addView(lcd);
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Moves the text up by 30% of the height and sets the font to 128% of it. E.g. a 100 px
		// tall group gives a TextView from -30 to 100 with 128 px text.
		lcd.layout(0, - (int) (0.30f * (b - t)), r - l, b - t);
		lcd.setTextSize(TypedValue.COMPLEX_UNIT_PX, (b - t) * 1.28f);

	}

	public void setDim(boolean dim) {
		// Skips the color change when the requested state is already set.
		if (dim != isDim) {
			lcd.setTextColor(dim ? colorDim : colorOn);
			isDim = dim;
		}
	}

	public void blink(int nBlinks) {}
}
