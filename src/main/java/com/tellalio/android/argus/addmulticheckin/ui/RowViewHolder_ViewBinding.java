/*
 * Performs the view lookups behind ButterKnife.bind for RowViewHolder. The constructor assigns
 * each field from the row view, and unbind clears them again. Required views are fetched with
 * findRequiredViewAsType, which throws if the id is missing or the view has a different type.
 * bottomDivider and icon use the optional lookup and may stay null. unbind may be called only once
 * per binding.
 */
package com.tellalio.android.argus.addmulticheckin.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class RowViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. Its null value is how a second unbind is detected.
   */
  private RowViewHolder target;

  /**
   * ButterKnife.bind finds this class from the holder's class name and calls this constructor
   * reflectively.
   */
  public RowViewHolder_ViewBinding(RowViewHolder target, View source) {
    this.target = target;

    target.itemName = Utils.findRequiredViewAsType(source, R.id.item_checkin_form_text, "field 'itemName'", TextView.class);
    target.itemValue = Utils.findRequiredViewAsType(source, R.id.item_checkin_form_value, "field 'itemValue'", EditText.class);
    target.actionLabel = Utils.findRequiredViewAsType(source, com.cyvoria.glucosebuddyfree.R.id.item_checkin_form_action_label, "field 'actionLabel'", TextView.class);
    target.unitType = Utils.findRequiredViewAsType(source, R.id.item_unit_type, "field 'unitType'", TextView.class);
    target.background = Utils.findRequiredViewAsType(source, R.id.background, "field 'background'", ViewGroup.class);
    target.checkmark = Utils.findRequiredViewAsType(source, R.id.checkmark_icon, "field 'checkmark'", CenteredCustomFontView.class);
    // Optional lookups return null instead of throwing when the view is absent, which matches the
    // @Nullable fields.
    target.bottomDivider = Utils.findOptionalViewAsType(source, R.id.bottomDivider, "field 'bottomDivider'", RelativeLayout.class);
    target.icon = Utils.findOptionalViewAsType(source, R.id.item_checkin_form_icon, "field 'icon'", CenteredCustomFontView.class);
  }

  @Override
  public void unbind() {
    RowViewHolder target = this.target;
    // A second call throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that the binding itself drops its reference to the holder.
    this.target = null;

    // Nulling the fields lets the row views be released even while the holder object is still
    // alive.
    target.itemName = null;
    target.itemValue = null;
    target.actionLabel = null;
    target.unitType = null;
    target.background = null;
    target.checkmark = null;
    target.bottomDivider = null;
    target.icon = null;
  }
}
