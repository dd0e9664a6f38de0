package com.tellalio.android.argus.calories.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.tellalio.android.argus.R
import com.tellalio.android.argus.calories.common.BaseFragment

/**
 * First screen of AddRecipeItemsActivity when it opens without an item: the user picks whether to
 * create a recipe (from foods) or a food of their own (name, serving and nutrition).
 */
class RecipesItemFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_recipes_item, container, false)
        view.findViewById<View>(R.id.recipes_item_new_recipe).setOnClickListener {
            val recipe = CaloriesRecipeFragment.newInstance()
            recipe.isEditMode = false
            parent.push(recipe)
        }
        view.findViewById<View>(R.id.recipes_item_new_food).setOnClickListener {
            parent.push(CaloriesFoodItemsFragment.newInstance())
        }
        return view
    }

    companion object {
        @JvmStatic
        fun newInstance(): RecipesItemFragment = RecipesItemFragment()
    }
}
