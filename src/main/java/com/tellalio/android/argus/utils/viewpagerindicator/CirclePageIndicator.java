/*
 * Draws a centred row of dots for the pages of a ViewPager that shares this view's parent. The
 * current page's dot is white and the others are half-transparent white. When attached, the view
 * takes the first ViewPager among its parent's children and listens for page selection so it can
 * redraw. When detached, it removes that listener and forgets the pager. Sizes are fixed in dp and
 * converted to pixels once, in the constructor.
 */
package com.tellalio.android.argus.utils.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per page of the ViewPager beside it in the same parent, with the current
 * page's dot filled.
 */
public class CirclePageIndicator extends View {

    private static final float RADIUS_DP = 3f;
    private static final float GAP_DP = 6f;
    private static final int COLOR_CURRENT = Color.WHITE;
    private static final int COLOR_OTHER = 0x80FFFFFF;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mGap;
    private ViewPager mPager;

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // A redraw is enough, because onDraw reads the current item from the pager itself.
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float density = context.getResources().getDisplayMetrics().density;
        mRadius = RADIUS_DP * density;
        mGap = GAP_DP * density;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // If the parent has no ViewPager, mPager stays null and onDraw draws nothing.
        if (getParent() instanceof ViewGroup) {
            final ViewGroup parent = (ViewGroup) getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i) instanceof ViewPager) {
                    mPager = (ViewPager) parent.getChildAt(i);
                    mPager.addOnPageChangeListener(mPageListener);
                    break;
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mPager != null) {
            mPager.removeOnPageChangeListener(mPageListener);
            mPager = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is the dot diameter plus vertical padding. The width takes what the parent
        // offers, through getDefaultSize.
        final int height = Math.round(2 * mRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int count = mPager != null && mPager.getAdapter() != null ? mPager.getAdapter().getCount() : 0;
        // A pager with no adapter, or with a single page, shows no dots.
        if (count <= 1) {
            return;
        }
        final float step = 2 * mRadius + mGap;
        // The row spans count dots and count−1 gaps, and start is the first dot's centre; at
        // density 1 with 3 pages and width 100: step 12, row 3·12−6=30, start (100−30)/2+3=38, so
        // the centres are at 38, 50 and 62.
        final float start = (getWidth() - (count * step - mGap)) / 2f + mRadius;
        final float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == mPager.getCurrentItem() ? COLOR_CURRENT : COLOR_OTHER);
            canvas.drawCircle(start + i * step, y, mRadius, mPaint);
        }
    }
}
