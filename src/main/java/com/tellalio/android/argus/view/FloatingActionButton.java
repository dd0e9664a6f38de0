/*
 * Draws a round action button as a filled, shadowed circle with a tinted icon on top, centered in
 * the view. Construction builds the background paint, then reads XML attributes that set the
 * colors, icon, scale and rotation. Touch events switch both tints between normal and pressed
 * colors, and onDraw repaints from the cached half sizes that onSizeChanged keeps current.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.tellalio.android.argus.core.R;

public class FloatingActionButton extends View {
    private int backgroundColor;
    private int backgroundColorPressed;
    private int iconColor;
    private int iconColorPressed;
    private float iconScale;
    private int iconRotateAngle;
    private Drawable iconDrawable;
    private Paint backgroundPaint;
    /**
     * Center of the view, kept by onSizeChanged with integer division (a width of 131 gives 65),
     * used as the circle center and as the pivot for rotating and scaling the icon.
     */
    private int halfWidth;
    private int halfHeight;

    public FloatingActionButton(Context context) {
        super(context);
        init(context, null, 0);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * initBackgroundPaint must run before loadXmlVariables, because loadXmlVariables sets the
     * paint's color and would fail on a null paint.
     */
    public void init(Context context, AttributeSet attrs, int defStyle) {
        setWillNotDraw(false);
        setClickable(true);

        this.setDuplicateParentStateEnabled(true);
        // Software rendering is used so the paint's shadow layer is drawn around the circle.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        initBackgroundPaint();
        initIconDrawable();
        loadXmlVariables(context, attrs, defStyle);
    }

    /**
     * Pressed colors are set on ACTION_DOWN and normal colors restored on ACTION_UP or
     * ACTION_CANCEL. Every event invalidates the view, and the event still reaches View so clicks
     * work.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setColors(iconColorPressed, backgroundColorPressed);
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            setColors(iconColor, backgroundColor);
        }
        invalidate();
        return super.onTouchEvent(event);
    }

    /**
     * When the view is disabled the tints stay as they are, so a disabled button does not show the
     * pressed look.
     */
    private void setColors(int iconColor, int backgroundColor) {
        if(isEnabled()) {
            iconDrawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            backgroundPaint.setColor(backgroundColor);
        }
    }

    private void initBackgroundPaint() {
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(0xFFFFFFFF);
        backgroundPaint.setStyle(Paint.Style.FILL);
        // Disallow set shadow layer in edit mode
        if(!isInEditMode()) {
            // The shadow has a blur of 10 px and is shifted 5 px down, in translucent black.
            backgroundPaint.setShadowLayer(10.0f, 0.0f, 5.0f, Color.argb(100, 0, 0, 0));
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        halfWidth = w / 2;
        halfHeight = h / 2;
        super.onSizeChanged(w, h, oldW, oldH);
    }

    private void initIconDrawable() {
        iconDrawable = ResourcesCompat.getDrawable(getResources(), android.R.drawable.btn_plus, getContext().getTheme());
    }

    /**
     * Attributes without a value fall back to defaults: white background, grey when pressed, black
     * icon, the pressed icon color equal to the icon color, scale 1, no rotation and the platform
     * add icon. The chosen icon replaces the one initIconDrawable loaded. The TypedArray is
     * recycled only after every attribute has been read.
     */
    @SuppressWarnings("deprecation")
    private void loadXmlVariables(Context context, AttributeSet attrs, int defStyle) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FloatingActionButton, defStyle, 0);
        backgroundColor = typedArray.getColor(R.styleable.FloatingActionButton_fab_background_color, 0xFFFFFFFF);
        backgroundColorPressed = typedArray.getColor(R.styleable.FloatingActionButton_fab_background_color_pressed, 0xFF888888);
        iconColor = typedArray.getColor(R.styleable.FloatingActionButton_fab_icon_color, 0xFF000000);
        iconColorPressed = typedArray.getColor(R.styleable.FloatingActionButton_fab_icon_color_pressed, iconColor);
        iconScale = typedArray.getFloat(R.styleable.FloatingActionButton_fab_icon_scale, 1f);
        iconRotateAngle = typedArray.getInteger(R.styleable.FloatingActionButton_fab_icon_rotate_angle, 0);
        int iconResource = typedArray.getResourceId(R.styleable.FloatingActionButton_fab_icon, android.R.drawable.ic_input_add);
        iconDrawable = ResourcesCompat.getDrawable(getResources(), iconResource, getContext().getTheme());
        iconDrawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        backgroundPaint.setColor(backgroundColor);
        typedArray.recycle();
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
        iconDrawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        invalidate();
    }

    /**
     * The pressed color is only used on the next ACTION_DOWN, so changing it leaves the current
     * drawing unchanged.
     */
    public void setIconColorPressed(int iconColorPressed) {
        this.iconColorPressed = iconColorPressed;
        invalidate();
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        backgroundPaint.setColor(this.backgroundColor);
        invalidate();
    }

    /**
     * Unlike the other setters this does not invalidate, because the pressed background only shows
     * on the next touch.
     */
    public void setBackgroundColorPressed(int backgroundColorPressed) {
        this.backgroundColorPressed = backgroundColorPressed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Calculate the radius from the width
        canvas.drawCircle(halfWidth, halfHeight, (float) (getWidth() / 2.6), backgroundPaint);
        // The rotation and scale are saved and undone with restore so they apply to the icon only.
        // The icon's bounds cover the whole view, so the scale sets its size around the center.
        canvas.save();
        canvas.rotate(iconRotateAngle, halfWidth, halfHeight);
        canvas.scale(iconScale, iconScale, halfWidth, halfHeight);
        // Lay out icon
        iconDrawable.setBounds(0, 0, getWidth(), getHeight());
        // Draw icon
        iconDrawable.draw(canvas);
        canvas.restore();
    }
}
