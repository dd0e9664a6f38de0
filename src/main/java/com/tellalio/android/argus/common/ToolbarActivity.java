/*
 * Base activity that installs the layout's toolbar as the support action bar. It themes the
 * toolbar, status bar, title text and back icon through a tint helper. Back navigation calls
 * onBackPressed. setupActionBar must run after the content view is set, because it looks up the
 * toolbar views by id.
 */
package com.tellalio.android.argus.common;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.tellalio.android.argus.core.R;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.utils.framework.DisposableActivity;

public class ToolbarActivity extends DisposableActivity {
    /**
     * These fields are null until setupActionBar runs, and subclasses read them after that.
     */
    protected Toolbar toolbar;
    protected TextView toolbarTitleView;
    protected TintDrawableHelper tintDrawableHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setupActionBar(String name){
        tintDrawableHelper = new TintDrawableHelper(this);
        // The layout must contain both toolbar and toolbar_text_view_title; a missing title view
        // makes the next setText call throw a NullPointerException.
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbarTitleView = (TextView) findViewById(R.id.toolbar_text_view_title);
        toolbarTitleView.setText(name);
        // The toolbar becomes the support action bar before theming, so the later background,
        // color and icon settings are applied to the installed bar.
        setSupportActionBar(toolbar);

        tintDrawableHelper.setupToolbarBackgroundFromTheme(toolbar);
        tintDrawableHelper.setupStatusBarBackgroundFromTheme(ToolbarActivity.this);
        toolbarTitleView.setTextColor(tintDrawableHelper.getToolbarColorStateList());
        Drawable backIcon = tintDrawableHelper.getToolbarDrawable(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationIcon(backIcon);
        // Tapping the navigation icon behaves the same as pressing the system back button.
        toolbar.setNavigationOnClickListener(view->onBackPressed());
    }
}
