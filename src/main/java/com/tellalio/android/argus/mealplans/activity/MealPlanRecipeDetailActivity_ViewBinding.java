/*
 * Binds the views of the recipe detail screen onto the activity's fields and clears them again.
 * The constructor looks up each id under the given root view. Required lookups throw if the view
 * is missing or has another type, while mealName, mealTitle and startPlan use optional lookups and
 * may be left null. unbind nulls the same fields and may be called only once.
 */
package com.tellalio.android.argus.mealplans.activity;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.cyvoria.glucosebuddyfree.R;

/**
 * Binds views of MealPlanRecipeDetailActivity; ids come from both the app R class and
 * com.tellalio.android.argus.R.
 */
public class MealPlanRecipeDetailActivity_ViewBinding implements Unbinder {

    private MealPlanRecipeDetailActivity target;

    public MealPlanRecipeDetailActivity_ViewBinding(MealPlanRecipeDetailActivity target) {
        // Uses the window's decor view as the root, so the activity's content view must already be
        // set when this runs.
        this(target, target.getWindow().getDecorView());
    }

    public MealPlanRecipeDetailActivity_ViewBinding(MealPlanRecipeDetailActivity target,
                                                    View source) {
        this.target = target;

        // Each lookup's string names the field, and a failed lookup reports it in its error
        // message.
        target.mImageView = Utils.findRequiredViewAsType(source, R.id.imageview, "field 'mImageView'", ImageView.class);
        target.mRecipeDetailedList = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.recipe_detailed_list, "field 'mRecipeDetailedList'", ExpandableListView.class);
        target.crossview = Utils.findRequiredViewAsType(source, R.id.cross, "field 'crossview'", CenteredCustomFontView.class);
        target.mLblTotalCalories = Utils.findRequiredViewAsType(source, R.id.lblTotalCalories, "field 'mLblTotalCalories'", TextView.class);
        target.mLblTotalCarbs = Utils.findRequiredViewAsType(source, R.id.lblTotalCarbs, "field 'mLblTotalCarbs'", TextView.class);
        target.mLblTotalFats = Utils.findRequiredViewAsType(source, R.id.lblTotalFat, "field 'mLblTotalFats'", TextView.class);
        target.mLblTotalProteins = Utils.findRequiredViewAsType(source, R.id.lblTotalProtien, "field 'mLblTotalProteins'", TextView.class);
        target.calLabel = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.caloriesBottomText, "field 'calLabel'", TextView.class);
        target.carbsLabel = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.carbsBottomText, "field 'carbsLabel'", TextView.class);
        target.proteinLabel = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.proteinBottomText, "field 'proteinLabel'", TextView.class);
        target.fatLabel = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.fatBottomText, "field 'fatLabel'", TextView.class);
        // Optional lookups: the layout may lack these views, so the activity must allow these
        // fields to be null.
        target.mealName = Utils.findOptionalViewAsType(source, com.tellalio.android.argus.R.id.mealName, "field 'mealName'", TextView.class);
        target.mealTitle = Utils.findOptionalViewAsType(source, com.tellalio.android.argus.R.id.mealTitle, "field 'mealTitle'", TextView.class);
        target.startPlan = Utils.findOptionalViewAsType(source, com.tellalio.android.argus.R.id.startPlan, "field 'startPlan'", RelativeLayout.class);
        target.startPlanText = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.startPlanText, "field 'startPlanText'", TextView.class);
    }

    @Override
    public void unbind() {
        MealPlanRecipeDetailActivity target = this.target;
        // A second call finds target already null and throws rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Target is dropped before the fields are cleared, so the binding no longer holds the
        // activity.
        this.target = null;

        target.mImageView = null;
        target.mRecipeDetailedList = null;
        target.crossview = null;
        target.mLblTotalCalories = null;
        target.mLblTotalCarbs = null;
        target.mLblTotalFats = null;
        target.mLblTotalProteins = null;
        target.calLabel = null;
        target.carbsLabel = null;
        target.proteinLabel = null;
        target.fatLabel = null;
        target.mealName = null;
        target.mealTitle = null;
        target.startPlan = null;
        target.startPlanText = null;
    }
}
