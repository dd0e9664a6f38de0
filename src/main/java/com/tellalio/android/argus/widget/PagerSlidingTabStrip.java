/*
 * Draws a scrolling tab row that follows a ViewPager. setViewPager registers one page-change
 * listener and builds the tabs through notifyDataSetChanged. The listener records the current page
 * and the fraction scrolled toward the next page, centres that page's tab, and redraws. onDraw
 * uses the same two values to slide the underline between the current tab and the next one. Tab
 * index and page position must stay equal, because scrollToTab and onDraw look tabs up by
 * position. setExpandTabs affects only tabs built after it, while setTextColor also recolours
 * existing tabs.
 */
package com.tellalio.android.argus.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one TextView per page of a ViewPager showing the page title, with a line under
 * the tab of the current page. Tapping a tab shows its page. The tabs are the children of the
 * strip's only child, a horizontal LinearLayout, in page order; the row scrolls when it is wider
 * than the strip.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Tab i is the child at index i, and getChildAt returns null for a position with no tab, which
     * scrollToTab and onDraw check.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both sizes are converted from dp to pixels once, in the constructor: 3 dp and 16 dp become 6
     * px and 32 px at density 2.0.
     */
    private final int indicatorHeight;
    private final int tabPadding;
    private ViewPager pager;
    /**
     * Page at the left of the visible area while scrolling; currentPositionOffset is how far, from
     * 0 to 1, the pager has moved toward the page after it.
     */
    private int currentPosition;
    private float currentPositionOffset;
    private int textColor = Color.WHITE;
    private boolean expandTabs;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Called repeatedly during a drag or animation, so the tab row is asked to centre the
            // current tab on each call.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            scrollToTab(position);
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            // A settled page has no offset, so the underline sits entirely under the selected tab.
            currentPositionOffset = 0f;
            scrollToTab(position);
            invalidate();
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Lets the tab container stretch to the full strip width when the tabs are narrower, which
        // the weighted params of expanded tabs need in order to share that width.
        setFillViewport(true);
        // HorizontalScrollView skips onDraw by default, and without this call the underline would
        // never be drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        indicatorPaint.setColor(textColor);
    }

    /**
     * When set, the tabs share the width of the strip equally instead of taking their text width.
     */
    protected void setExpandTabs(boolean expandTabs) {
        this.expandTabs = expandTabs;
    }

    public void setViewPager(ViewPager pager) {
        // The old pager's listener is removed so that pager no longer moves this strip.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        // The pager must already have its adapter, because the tabs are built from it.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(pageListener);
        currentPosition = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    /**
     * Builds the tabs again from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        // Old tabs are removed first, so without a pager or adapter the strip ends up empty.
        tabsContainer.removeAllViews();
        if (pager == null) {
            return;
        }
        final PagerAdapter adapter = pager.getAdapter();
        final int count = adapter != null ? adapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            // Each click listener keeps its own copy of the position.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextColor(textColor);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setFocusable(true);
            // setCurrentItem makes the pager report the new page, and that report moves the
            // underline and the scroll.
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            // Expanded tabs have width 0 and weight 1, so 3 tabs in a 900 px strip get 300 px
            // each; otherwise each tab is as wide as its text plus padding.
            LinearLayout.LayoutParams params = expandTabs
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tabsContainer.addView(tab, params);
        }
        invalidate();
    }

    /**
     * Colour of the tab texts and of the line under the current tab.
     */
    public void setTextColor(int color) {
        textColor = color;
        indicatorPaint.setColor(color);
        // Existing tabs are recoloured here; tabs built later take textColor in
        // notifyDataSetChanged.
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            if (tab instanceof TextView) {
                ((TextView) tab).setTextColor(color);
            }
        }
        invalidate();
    }

    private void scrollToTab(int position) {
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Scrolls so the tab is centred. A tab at left 600, width 200, in a 400 px strip gives
            // 600 − (400 − 200) / 2 = 500. The scroll view keeps the value within its scroll
            // range, so tabs near either end cannot be fully centred.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Null before the tabs are built or when the position has no tab; nothing is drawn then.
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Moves both edges toward the next tab. A tab spanning 0–100, a next tab spanning 100–250
        // and an offset of 0.4 give an underline from 40 to 160.
        if (currentPositionOffset > 0f && next != null) {
            left += (next.getLeft() - left) * currentPositionOffset;
            right += (next.getRight() - right) * currentPositionOffset;
        }
        final int height = getHeight();
        // Drawn at the bottom edge, indicatorHeight pixels tall, in content coordinates so it
        // scrolls with the tabs.
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }
}
