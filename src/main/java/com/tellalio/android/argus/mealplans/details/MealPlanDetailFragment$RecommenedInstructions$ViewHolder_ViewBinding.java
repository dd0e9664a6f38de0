/*
 * Binds the two views of one recommendation row to its holder. The constructor looks up the icon
 * and the instruction text in the row view and stores them on the holder. unbind clears both
 * fields so the holder no longer refers to the row.
 */
package com.tellalio.android.argus.mealplans.details;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class MealPlanDetailFragment$RecommenedInstructions$ViewHolder_ViewBinding implements Unbinder {
  private MealPlanDetailFragment.RecommenedInstructions.ViewHolder target;

  public MealPlanDetailFragment$RecommenedInstructions$ViewHolder_ViewBinding(MealPlanDetailFragment.RecommenedInstructions.ViewHolder target,
      View source) {
    this.target = target;

    // Both lookups are required, so a row layout missing either id, or holding the wrong view
    // type, throws here when the holder is built.
    target.iconCode = Utils.findRequiredViewAsType(source, R.id.iconCode, "field 'iconCode'", CenteredCustomFontView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.instructionText, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    MealPlanDetailFragment.RecommenedInstructions.ViewHolder target = this.target;
    // A second unbind call finds the target already nulled and throws instead of silently
    // repeating the clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconCode = null;
    target.title = null;
  }
}
