/*
 * Binds the five views of the meal plans layout onto MealPlansFragment's fields and clears them on
 * unbind. Every lookup is required, so a missing id throws when binding instead of leaving a field
 * null. A second unbind throws IllegalStateException, because the first one clears the target.
 */
package com.tellalio.android.argus.mealplans.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvoria.glucosebuddyfree.R;

public class MealPlansFragment_ViewBinding implements Unbinder {
  private MealPlansFragment target;

  public MealPlansFragment_ViewBinding(MealPlansFragment target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    target.mealPlanTest = Utils.findRequiredViewAsType(source, R.id.takeMealPlan, "field 'mealPlanTest'", RelativeLayout.class);
    target.bgHeaderImage = Utils.findRequiredViewAsType(source, R.id.imageview, "field 'bgHeaderImage'", ImageView.class);
    target.mealPlanTestButtonText = Utils.findRequiredViewAsType(source, R.id.mealPlanTestButtonText, "field 'mealPlanTestButtonText'", TextView.class);
    // progress is bound as a plain View, and its id comes from the argus R class, while the other
    // ids come from the imported R.
    target.progress = Utils.findRequiredView(source, com.tellalio.android.argus.R.id.full_screen_progress, "field 'progress'");
  }

  @Override
  public void unbind() {
    MealPlansFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mealPlanTest = null;
    target.bgHeaderImage = null;
    target.mealPlanTestButtonText = null;
    target.progress = null;
  }
}
