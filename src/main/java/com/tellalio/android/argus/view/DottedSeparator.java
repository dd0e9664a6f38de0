/*
 * Draws a row of filled dots along the longer side of the view, with each dot's diameter equal to
 * the shorter side. The colour and gap come from the DottedSeparator styleable (black and 25 px by
 * default), and the first dot is offset by half the gap. The size callback caches the
 * half-dimensions and the direction that onDraw uses.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.tellalio.android.argus.R;

public class DottedSeparator extends View {

    private Paint paint = new Paint();
    private float halfViewWidth;
    /**
     * Holds half of the view height, which is the dot radius and centre line when the dots run
     * horizontally.
     */
    private float halfWidthHeight;
    private boolean isHorizontal = false;
    private int color = 0xFF000000;
    private int gap;
    private int firstDotOffset;

    public DottedSeparator(Context context) {
        super(context);
        init(context, null, 0);
    }

    public DottedSeparator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public DottedSeparator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }


    private void init(Context context, AttributeSet attrs, int defStyle){
        setWillNotDraw(false);
        loadXmlVariables(context, attrs, defStyle);
        // Runs after the attributes are loaded because it reads the loaded colour.
        buildPaint();
    }

    private void buildPaint() {
		paint.setAntiAlias(true);
        paint.setColor(color);
	}

    private void loadXmlVariables(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DottedSeparator, defStyle, 0);
        color = typedArray.getColor(0, 0xFF000000);
        gap = typedArray.getDimensionPixelSize(1, 25);
        // For example, a 25 px gap gives (int) 12.5 = 12 px before the first centre.
        firstDotOffset = (int)(gap / 2.0);
        typedArray.recycle();
    }

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		halfViewWidth = (float) (w / 2.);
		halfWidthHeight = (float) (h / 2.);

		// Dots run along the longer side of the view.
		isHorizontal = w > h;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(isHorizontal){
			drawHorizontal(canvas);
		} else {
			drawVertical(canvas);
		}
	}


    private void drawVertical(Canvas canvas) {
        // The gap has to be positive for the loop to advance. For example, a 100 px height with
        // gap 25 puts centres at 12, 37, 62 and 87; the radius is half the width, so dots overlap
        // when the gap is smaller than the width.
        for(int y = firstDotOffset; y < getHeight(); y += gap) {
            canvas.drawCircle(halfViewWidth, y, halfViewWidth, paint);
        }
    }

    private void drawHorizontal(Canvas canvas) {
        // Same layout along x, with the radius taken from half the height.
        for(int x = firstDotOffset; x < getWidth(); x += gap) {
            canvas.drawCircle(x, halfWidthHeight, halfWidthHeight, paint);
        }
    }
}
