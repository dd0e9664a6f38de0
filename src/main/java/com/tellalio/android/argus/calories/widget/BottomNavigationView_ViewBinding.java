/*
 * Connects a BottomNavigationView to its child views. The constructor finds each of the five views
 * by id under source and writes it into the target's fields, and unbind sets those fields back to
 * null. The target reference is cleared first, so a binding can be cleared only once and a second
 * unbind throws.
 */
package com.tellalio.android.argus.calories.widget;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.widget.NavigationItem;

public class BottomNavigationView_ViewBinding implements Unbinder {
  private BottomNavigationView target;

  public BottomNavigationView_ViewBinding(BottomNavigationView target) {
    // Uses the view itself as the root to search.
    this(target, target);
  }

  public BottomNavigationView_ViewBinding(BottomNavigationView target, View source) {
    this.target = target;

    // Each lookup requires the view to exist and, for the four items, to be a NavigationItem; the
    // quoted field name labels the error when it is not.
    target.buttonCalories = Utils.findRequiredViewAsType(source, R.id.bottom_navigation_calories, "field 'buttonCalories'", NavigationItem.class);
    target.buttonSocial = Utils.findRequiredViewAsType(source, R.id.bottom_navigation_social, "field 'buttonSocial'", NavigationItem.class);
    target.buttonWeight = Utils.findRequiredViewAsType(source, R.id.bottom_navigation_weight, "field 'buttonWeight'", NavigationItem.class);
    target.buttonSettings = Utils.findRequiredViewAsType(source, R.id.bottom_navigation_settings, "field 'buttonSettings'", NavigationItem.class);
    target.shutter = Utils.findRequiredView(source, R.id.bottom_navigation_shutter, "field 'shutter'");
  }

  @Override
  public void unbind() {
    BottomNavigationView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonCalories = null;
    target.buttonSocial = null;
    target.buttonWeight = null;
    target.buttonSettings = null;
    target.shutter = null;
  }
}
