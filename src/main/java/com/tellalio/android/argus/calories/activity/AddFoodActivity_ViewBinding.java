/*
 * Connects an AddFoodActivity's view fields to the views in its layout, and later clears them. The
 * constructor looks up each field's view by id in the given root and assigns it. unbind nulls
 * every field once and rejects a second call. The ids come from three different R classes, so each
 * view must exist in the inflated hierarchy under the id from the class named on its line.
 */
package com.tellalio.android.argus.calories.activity;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.view.FillingView;
import com.tellalio.android.argus.view.ViewPagerTabView;
import com.cyvoria.glucosebuddyfree.R;

public class AddFoodActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity until unbind; null afterwards marks the bindings as cleared.
     */
    private AddFoodActivity target;

    /**
     * Uses the window's decor view as the root, so the activity's content view must already be set
     * when this runs.
     */
    public AddFoodActivity_ViewBinding(AddFoodActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public AddFoodActivity_ViewBinding(AddFoodActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws an exception naming the field when a view is missing or
        // has another type, so a layout change that drops or retypes any of these views makes
        // construction fail.
        target.searchView = Utils.findRequiredViewAsType(source, R.id.searchtext, "field 'searchView'", SearchView.class);
        target.textView = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview, "field 'textView'", TextView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.main_menu_toolbar, "field 'toolbar'", Toolbar.class);
        target.fillingView = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.main_menu_fillingview_toolbars, "field 'fillingView'", FillingView.class);
        target.bottomLayout = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.bottomLayout, "field 'bottomLayout'", RelativeLayout.class);
        target.addLog = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.activity_log, "field 'addLog'", TextView.class);
        target.loggedCount = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.loggedCount, "field 'loggedCount'", TextView.class);
        target.lblTotalItems = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.lblTotalItems, "field 'lblTotalItems'", TextView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.activity_with_fragment_textview, "field 'mTitle'", TextView.class);
        target.lblTotalCals = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.lblTotalCals, "field 'lblTotalCals'", TextView.class);
        target.logItemsView = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.logItemsView, "field 'logItemsView'", RelativeLayout.class);
        target.countView = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.countView, "field 'countView'", RelativeLayout.class);
        target.transparentView = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.core.R.id.transparentLayout, "field 'transparentView'", RelativeLayout.class);
        target.closeBtn = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.close_btn, "field 'closeBtn'", ImageView.class);
        target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", ExpandableListView.class);
        target.bottomView = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.bottomView, "field 'bottomView'", LinearLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.core.R.id.view_pager, "field 'viewPager'", ViewPager.class);
        target.viewPagerTabView = Utils.findRequiredViewAsType(source, R.id.view_pager_tab_view, "field 'viewPagerTabView'", ViewPagerTabView.class);
    }

    @Override
    public void unbind() {
        AddFoodActivity target = this.target;
        // A second call to unbind throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are nulled, so the binding no longer keeps
        // the activity reachable.
        this.target = null;

        // Each bound field is reset to null; a field added to the constructor needs a matching
        // line here.
        target.searchView = null;
        target.textView = null;
        target.toolbar = null;
        target.fillingView = null;
        target.bottomLayout = null;
        target.addLog = null;
        target.loggedCount = null;
        target.lblTotalItems = null;
        target.mTitle = null;
        target.lblTotalCals = null;
        target.logItemsView = null;
        target.countView = null;
        target.transparentView = null;
        target.closeBtn = null;
        target.listView = null;
        target.bottomView = null;
        target.viewPager = null;
        target.viewPagerTabView = null;
    }
}
