/*
 * Looks up the floating action menu's background and main button in a source view and stores them
 * in the FloatingActionMenuView's fields; unbind clears both and may run only once.
 */
package com.tellalio.android.argus.fab;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.FloatingActionButton;

public class FloatingActionMenuView_ViewBinding implements Unbinder {
  private FloatingActionMenuView target;

  @UiThread
  public FloatingActionMenuView_ViewBinding(FloatingActionMenuView target) {
    // Compiles because FloatingActionMenuView is a View, which then serves as its own search root.
    this(target, target);
  }

  @UiThread
  public FloatingActionMenuView_ViewBinding(FloatingActionMenuView target, View source) {
    this.target = target;

    // Throws if the id is missing or the view has another type; the quoted field name goes into
    // that error.
    target.fabMenuBackground = Utils.findRequiredViewAsType(source, R.id.fab_menu_bg, "field 'fabMenuBackground'", ViewGroup.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FloatingActionMenuView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fabMenuBackground = null;
    target.fab = null;
  }
}
