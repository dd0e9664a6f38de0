/*
 * Binds the activity's annotated view fields. The constructor finds each view by id under the
 * given root and casts it where the field has a typed view, and unbind sets the same fields back
 * to null. ButterKnife.bind finds this class by the activity's class name plus the _ViewBinding
 * suffix.
 */
package com.tellalio.android.argus.addmulticheckin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.XMLTypefaceToggleButton;

import hell.layouts.CheckablesGroup;

public class AddMultiCheckinActivity_ViewBinding implements Unbinder {
  private AddMultiCheckinActivity target;

  public AddMultiCheckinActivity_ViewBinding(AddMultiCheckinActivity target) {
    // Uses the window's decor view as the root, so the whole inflated layout is searched.
    this(target, target.getWindow().getDecorView());
  }

  public AddMultiCheckinActivity_ViewBinding(AddMultiCheckinActivity target, View source) {
    this.target = target;

    // Each lookup must succeed: a missing id or a view of another type throws, and the description
    // string names the field in the message.
    target.formContainer = Utils.findRequiredViewAsType(source, R.id.form_container, "field 'formContainer'", ViewGroup.class);
    target.acceptButton = Utils.findRequiredView(source, R.id.toolbar_accept_button, "field 'acceptButton'");
    target.foodsRecyclerView = Utils.findRequiredViewAsType(source, R.id.foods_recycler_view, "field 'foodsRecyclerView'", RecyclerView.class);
    target.medsRecyclerView = Utils.findRequiredViewAsType(source, R.id.meds_recycler_view, "field 'medsRecyclerView'", RecyclerView.class);
    target.addFoodView = Utils.findRequiredView(source, R.id.add_food_view, "field 'addFoodView'");
    target.addMedView = Utils.findRequiredView(source, R.id.add_med_view, "field 'addMedView'");
    target.privacyFriends = Utils.findRequiredViewAsType(source, R.id.completion_fragment_private_settings_friends, "field 'privacyFriends'", XMLTypefaceToggleButton.class);
    target.privacyPublic = Utils.findRequiredViewAsType(source, R.id.completion_fragment_private_settings_public, "field 'privacyPublic'", XMLTypefaceToggleButton.class);
    target.privacyPrivate = Utils.findRequiredViewAsType(source, R.id.completion_fragment_private_settings_private, "field 'privacyPrivate'", XMLTypefaceToggleButton.class);
    target.privacyCheckableGroup = Utils.findRequiredViewAsType(source, R.id.completion_fragment_buttons, "field 'privacyCheckableGroup'", CheckablesGroup.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_textview, "field 'toolbarTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    AddMultiCheckinActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field drops the activity's references into the view tree.
    target.formContainer = null;
    target.acceptButton = null;
    target.foodsRecyclerView = null;
    target.medsRecyclerView = null;
    target.addFoodView = null;
    target.addMedView = null;
    target.privacyFriends = null;
    target.privacyPublic = null;
    target.privacyPrivate = null;
    target.privacyCheckableGroup = null;
    target.toolbarTitle = null;
  }
}
