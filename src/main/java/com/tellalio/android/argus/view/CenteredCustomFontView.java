/*
 * Draws one string centred inside the padding, showing the checked text while checked when one is
 * set, and colouring it from a ColorStateList resolved against the current drawable state.
 * Construction runs initPaint and then loadXmlVariables, which passes every XML attribute through
 * the public setters, so XML and code take the same path. Fonts read from assets are cached in a
 * static map keyed by path; every instance shares it, as do the XMLTypeface views through
 * loadTypeface. A change of checked state refreshes the drawable state, which recolours the paint,
 * and asks for a new layout because the displayed text may change width.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Checkable;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.ArgusIconMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws one short text, usually an icon glyph of an icon font, centred in the view. It is
 * checkable: while checked it shows its checked text (when one is set) and its colour list gets
 * the checked state. The font comes from the assets (the argus icon set unless another path is
 * given).
 */
public class CenteredCustomFontView extends View implements Checkable {

    private static final String LOG_TAG = "CenteredCustomFontView";
    /**
     * Added to the drawable state only while checked; onCreateDrawableState reserves one extra
     * slot for it.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    private static final float DEFAULT_TEXT_SIZE_DP = 24f;
    /**
     * Typefaces by asset path, shared by all callers of loadTypeface and guarded by synchronizing
     * on the map itself. Entries are never removed, and a font that failed to load is not stored,
     * so the next call tries again.
     */
    private static final Map<String, Typeface> TYPEFACES = new HashMap<>();

    /**
     * Null until initPaint runs, which is why drawableStateChanged and updatePaintColor check it
     * before use.
     */
    protected Paint paint;

    private String text = "";
    private String textChecked;
    private String argusIconMapKey;
    private ColorStateList textColor;
    /**
     * Stays 0 until setTextSize runs; initPaint only applies a positive value.
     */
    private float textSize;
    private Typeface typeface;
    private boolean checked;
    /**
     * Filled again by each onDraw call with the glyph bounds of the shown text, instead of
     * allocating a new Rect per frame.
     */
    private final Rect textBounds = new Rect();

    public CenteredCustomFontView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CenteredCustomFontView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CenteredCustomFontView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public CenteredCustomFontView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Builds the paint first, then applies the XML attributes to it.
     */
    protected void init(Context context, AttributeSet attrs, int defStyle) {
        // The paint must exist first, because the setters called from loadXmlVariables write
        // straight into it; setTextSize would fail on a null paint.
        initPaint();
        loadXmlVariables(context, attrs, defStyle);
    }

    protected void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        // On the first call from init, typeface is still null and textSize is 0, so neither branch
        // runs. They only matter when initPaint runs again after the setters, so the rebuilt paint
        // keeps the current font and size.
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        if (textSize > 0) {
            paint.setTextSize(textSize);
        }
        // On the first call textColor is still null, so the colour is left unchanged until
        // setTextColor runs.
        updatePaintColor();
    }

    protected void loadXmlVariables(Context context, AttributeSet attrs, int defStyle) {
        // The 24dp default in pixels, for example 48px at density 2. It is used when there are no
        // attributes or the size attribute is absent.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_TEXT_SIZE_DP,
                getResources().getDisplayMetrics());
        ColorStateList color = null;
        String fontPath = null;
        String iconMapKey = null;
        String xmlText = null;
        String xmlTextChecked = null;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CenteredCustomFontView, defStyle, 0);
            color = a.getColorStateList(R.styleable.CenteredCustomFontView_centeredCustomFontViewColor);
            size = a.getDimension(R.styleable.CenteredCustomFontView_centeredCustomFontViewTextSize, size);
            fontPath = a.getString(R.styleable.CenteredCustomFontView_centeredCustomFontViewFontPath);
            iconMapKey = a.getString(R.styleable.CenteredCustomFontView_centeredCustomFontViewArgusIconMapKey);
            xmlText = a.getString(R.styleable.CenteredCustomFontView_centeredCustomFontViewText);
            xmlTextChecked = a.getString(R.styleable.CenteredCustomFontView_centeredCustomFontViewTextChecked);
            // All values are already copied into locals, so the array can be recycled before the
            // setters run.
            a.recycle();
        }

        // With no colour attribute the text is black in every state.
        setTextColor(color != null ? color : ColorStateList.valueOf(Color.BLACK));
        setTextSize(size);
        // Custom fonts are not loaded in the layout preview.
        if (!isInEditMode()) {
            // With no font path attribute, the path held in the font_path_argus_set string
            // resource is used.
            setFontPath(fontPath != null ? fontPath : context.getString(R.string.font_path_argus_set));
        }
        if (xmlText != null) {
            setText(xmlText);
        }
        if (xmlTextChecked != null) {
            setTextChecked(xmlTextChecked);
        }
        // Applied after xmlText, so when both are given, the icon map's glyph replaces the plain
        // text. The checked text is not affected.
        if (iconMapKey != null) {
            setArgusIconMapKey(iconMapKey);
        }
    }

    /**
     * Uses the font at the given assets path. A font that cannot be read leaves the current one.
     */
    public void setFontPath(String fontPath) {
        // Null for a null or empty path or an unreadable font; in that case nothing below runs and
        // the current font stays.
        Typeface loaded = loadTypeface(getContext(), fontPath);
        if (loaded != null) {
            typeface = loaded;
            paint.setTypeface(loaded);
            // A new font changes the font metrics and glyph widths that onMeasure uses.
            requestLayout();
            invalidate();
        }
    }

    static Typeface loadTypeface(Context context, String fontPath) {
        if (fontPath == null || fontPath.isEmpty()) {
            return null;
        }
        // Holding the lock across the lookup, load and put means two threads asking for the same
        // path at once end up sharing a single Typeface.
        synchronized (TYPEFACES) {
            Typeface typeface = TYPEFACES.get(fontPath);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
                    TYPEFACES.put(fontPath, typeface);
                } catch (RuntimeException e) {
                    Log.e(LOG_TAG, "Could not load font " + fontPath, e);
                }
            }
            return typeface;
        }
    }

    public void setText(String text) {
        // Null is stored as an empty string, so getDisplayedText never returns null for the
        // unchecked text, and onDraw draws nothing for it.
        this.text = text != null ? text : "";
        requestLayout();
        invalidate();
    }

    public void setText(CharSequence text) {
        // Only the characters are kept; toString drops any spans or styling.
        setText(text != null ? text.toString() : null);
    }

    /**
     * The text shown while unchecked.
     */
    public String getText() {
        return text;
    }

    /**
     * The text shown while checked; without one the unchecked text shows in both states.
     */
    public void setTextChecked(String textChecked) {
        // Null means the unchecked text is shown in both states. An empty string is used as given,
        // so nothing is drawn while checked.
        this.textChecked = textChecked;
        requestLayout();
        invalidate();
    }

    /**
     * Shows the glyph the argus icon map holds for the key.
     */
    public void setArgusIconMapKey(String argusIconMapKey) {
        this.argusIconMapKey = argusIconMapKey;
        // If the map returns null for the key, setText stores an empty string and nothing is
        // drawn.
        setText(ArgusIconMap.getInstance().get(argusIconMapKey));
    }

    public String getArgusIconMapKey() {
        return argusIconMapKey;
    }

    public void setTextColor(int color) {
        setTextColor(ColorStateList.valueOf(color));
    }

    public void setTextColor(ColorStateList colors) {
        // Null is ignored and the current colours stay.
        if (colors == null) {
            return;
        }
        textColor = colors;
        updatePaintColor();
        invalidate();
    }

    public ColorStateList getTextColor() {
        return textColor;
    }

    /**
     * Size in pixels.
     */
    public void setTextSize(float size) {
        // The size changes the font metrics, and onMeasure derives the wanted width and height
        // from them.
        textSize = size;
        paint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    public float getTextSize() {
        return textSize;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same value again skips the drawable-state refresh, the layout and the
        // redraw.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        // Rebuilds the drawable state through onCreateDrawableState, then drawableStateChanged
        // picks the paint colour for the new state.
        refreshDrawableState();
        // While checked with a checked text set, a different string is shown, so its width can
        // change.
        requestLayout();
        invalidate();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    /**
     * The text drawn now: the checked text while checked (when set), otherwise the text.
     */
    protected String getDisplayedText() {
        return checked && textChecked != null ? textChecked : text;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one slot more than requested, so that mergeDrawableStates has room to write
        // state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws only when the resolved colour actually changed.
        if (paint != null && updatePaintColor()) {
            invalidate();
        }
    }

    private boolean updatePaintColor() {
        if (paint == null || textColor == null) {
            return false;
        }
        // A state with no matching entry gets the list's default colour. For example, a list with
        // red for checked and grey as default gives red while checked and grey otherwise.
        final int color = textColor.getColorForState(getDrawableState(), textColor.getDefaultColor());
        if (paint.getColor() == color) {
            return false;
        }
        paint.setColor(color);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final String shown = getDisplayedText();
        final Paint.FontMetrics metrics = paint.getFontMetrics();
        // The width is measured from the displayed string and rounded up. The height covers the
        // font's full ascent to descent, whatever the glyph is, so ascent -20.3 and descent 5.1
        // give 26.
        final int contentWidth = (int) Math.ceil(paint.measureText(shown));
        final int contentHeight = (int) Math.ceil(metrics.descent - metrics.ascent);
        final int width = Math.max(contentWidth + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
        final int height = Math.max(contentHeight + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());
        // resolveSize uses the spec size under EXACTLY, the smaller of the two under AT_MOST, and
        // the wanted size under UNSPECIFIED.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * Draws the text centred in the space inside the padding, by its glyph bounds, so a single
     * icon glyph sits in the middle whatever the font's ascent and descent.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final String shown = getDisplayedText();
        if (shown.isEmpty()) {
            return;
        }
        final int left = getPaddingLeft();
        final int top = getPaddingTop();
        final int contentWidth = getWidth() - left - getPaddingRight();
        final int contentHeight = getHeight() - top - getPaddingBottom();
        // The bounds are relative to a baseline at y 0, so glyph parts above the baseline have
        // negative y.
        paint.getTextBounds(shown, 0, shown.length(), textBounds);
        // The paint's CENTER alignment, set in initPaint, makes x the horizontal centre of the
        // text.
        final float x = left + contentWidth / 2f;
        // For example, with top 0 and content height 100, glyph bounds from -30 to 10 give
        // exactCenterY -10. The baseline is then 50 + 10 = 60, and the glyph spans 30 to 70,
        // centred at 50.
        final float y = top + contentHeight / 2f - textBounds.exactCenterY();
        canvas.drawText(shown, x, y, paint);
    }
}
