/*
 * Supplies HorizontalImageFragment pages to a ViewPager in one of two modes. In day-plan mode each
 * page is built from its position and the day plan. In recipe mode each page gets the recipe at
 * its position, the meal type and the favourite callback. The page count is the size passed to the
 * constructor, not the size of the data. Saved page state is discarded, and every page is rebuilt
 * on each data change.
 */
package com.tellalio.android.argus.mealplans.fragment;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.tellalio.android.argus.mealplans.model.DayPlan;
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CustomFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private  List<MealPlanRecipe> recipeList;
    private int size;
    private  DayPlan dayPlan;
    private String mealType;
    private  AddRemoveFavouriteItem addRemoveFavouriteItem;

    public CustomFragmentPagerAdapter(FragmentManager fm,DayPlan dayPlan,int size) {
        super(fm);
        this.dayPlan=dayPlan;
        this.size=size;
    }

    public CustomFragmentPagerAdapter(FragmentManager fragmentManager, String mealType, Set<MealPlanRecipe> recipeList, int size, AddRemoveFavouriteItem addRemoveFavouriteItem) {
        super(fragmentManager);
        this.mealType=mealType;
        // Copying the set into a list lets pages be fetched by index, in the set's iteration
        // order; size must not exceed this list's length, or getItem throws.
        this.recipeList=new ArrayList(recipeList);
        this.size=size;
        this.addRemoveFavouriteItem=addRemoveFavouriteItem;

    }

    @Override
    public Fragment getItem(int position) {
        if(dayPlan!=null)
            return HorizontalImageFragment.newInstance(position,dayPlan);
        if(recipeList!=null)
        return HorizontalImageFragment.newInstance(mealType,recipeList.get(position),addRemoveFavouriteItem);

        return HorizontalImageFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return size;
    }

    @Override
    public Parcelable saveState(){
        Bundle bundle = (Bundle) super.saveState();
        if (bundle != null) {
            bundle.putParcelableArray("states", null); // Never maintain any states from the base class, just null it out
        }
        return bundle;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged drop and recreate every page instead of keeping
        // the old fragments.
        return POSITION_NONE;
    }
}
