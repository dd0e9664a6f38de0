/*
 * onMeasure measures each page the pager currently holds as a child, using the given width and no
 * height limit. It takes the tallest and fixes the pager's height to that plus the vertical
 * padding before ViewPager measures.
 */
package com.tellalio.android.argus.mealplans;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager as tall as its tallest page, so a day's meals can sit inside a scrolling list. */
public class MealViewPager extends ViewPager {

    public MealViewPager(Context context) {
        super(context);
    }

    public MealViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // An UNSPECIFIED height lets each page report its natural height rather than the space
            // it is offered.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, child.getMeasuredHeight());
        }
        // With no children, or only zero-height ones, the parent's height spec is used unchanged.
        // For example, pages of 300 and 420 px with 8 px padding on each side give an exact 436
        // px.
        if (height > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
