/*
 * Binds NavigationItem's three view fields to children of a source view by id with Butter Knife's
 * Utils lookups, and clears them again on unbind.
 */
package com.tellalio.android.argus.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public final class NavigationItem_ViewBinding implements Unbinder {
  private NavigationItem target;

  public NavigationItem_ViewBinding(NavigationItem target) {
    // With one argument, the item is both the target and the view searched for the ids.
    this(target, target);
  }

  public NavigationItem_ViewBinding(NavigationItem target, View source) {
    this.target = target;

    // Optional lookups leave a field null when its id is absent from source instead of throwing,
    // so NavigationItem must cope with any of these three being null.
    target.textIconView = Utils.findOptionalViewAsType(source, R.id.navigation_item_icon, "field 'textIconView'", CenteredCustomFontView.class);
    target.iconDrawableImageView = Utils.findOptionalViewAsType(source, R.id.navigationItemIconDrawable, "field 'iconDrawableImageView'", ImageView.class);
    target.textView = Utils.findOptionalViewAsType(source, R.id.navigation_item_text, "field 'textView'", TextView.class);
  }

  @Override
  public void unbind() {
    NavigationItem target = this.target;
    // Nulling target before clearing the fields makes unbind single-use, so a second call throws
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textIconView = null;
    target.iconDrawableImageView = null;
    target.textView = null;
  }
}
