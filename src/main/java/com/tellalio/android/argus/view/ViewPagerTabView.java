package com.tellalio.android.argus.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tellalio.android.argus.widget.PagerSlidingTabStrip;

/**
 * Tabs for the pages of a ViewPager that share the width of the view equally.
 */
public class ViewPagerTabView extends PagerSlidingTabStrip {

    public ViewPagerTabView(Context context) {
        super(context);
        setExpandTabs(true);
    }

    public ViewPagerTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setExpandTabs(true);
    }

    public ViewPagerTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setExpandTabs(true);
    }
}
