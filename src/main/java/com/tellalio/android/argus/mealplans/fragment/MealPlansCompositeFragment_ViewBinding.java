/*
 * Binds the views of a MealPlansCompositeFragment layout onto that fragment's fields and clears
 * them again on unbind. Each lookup is optional, so a view id missing from the layout leaves its
 * field null instead of throwing, and code that reads these fields must handle null. unbind clears
 * the stored target and then every field. A second unbind throws IllegalStateException because the
 * target is already gone.
 */
package com.tellalio.android.argus.mealplans.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public final class MealPlansCompositeFragment_ViewBinding implements Unbinder {
  private MealPlansCompositeFragment target;

  public MealPlansCompositeFragment_ViewBinding(MealPlansCompositeFragment target, View source) {
    this.target = target;

    target.mealPlansButton = Utils.findOptionalViewAsType(source, R.id.mealPlansButton, "field 'mealPlansButton'", TextView.class);
    target.recipesButton = Utils.findOptionalViewAsType(source, R.id.recipesButton, "field 'recipesButton'", TextView.class);
    target.mealPlansView = Utils.findOptionalViewAsType(source, R.id.mealPlansView, "field 'mealPlansView'", RelativeLayout.class);
    target.recipesView = Utils.findOptionalViewAsType(source, R.id.recipesView, "field 'recipesView'", RelativeLayout.class);
    target.layout = Utils.findOptionalViewAsType(source, R.id.layout, "field 'layout'", LinearLayout.class);
    target.recipes = Utils.findOptionalViewAsType(source, R.id.recipes, "field 'recipes'", CenteredCustomFontView.class);
    // Both fragment containers are found by activity_with_*_fragment_container ids, which do not
    // match the field names.
    target.mealPlansContainer = Utils.findOptionalViewAsType(source, R.id.activity_with_mealplan_fragment_container, "field 'mealPlansContainer'", FrameLayout.class);
    target.recipeContainer = Utils.findOptionalViewAsType(source, R.id.activity_with_recipe_fragment_container, "field 'recipeContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    MealPlansCompositeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind fail at once instead of clearing the fields a
    // second time.
    this.target = null;

    target.mealPlansButton = null;
    target.recipesButton = null;
    target.mealPlansView = null;
    target.recipesView = null;
    target.layout = null;
    target.recipes = null;
    target.mealPlansContainer = null;
    target.recipeContainer = null;
  }
}
