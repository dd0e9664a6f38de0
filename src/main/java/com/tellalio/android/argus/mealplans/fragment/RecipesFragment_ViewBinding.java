/*
 * Binds the recipes screen's list, bubble container, search view, cross view and title onto
 * RecipesFragment's fields, and clears them on unbind. Every lookup is optional, so an id missing
 * from the layout leaves its field null. The ids come from two different R classes. unbind may run
 * only once; a second call throws IllegalStateException.
 */
package com.tellalio.android.argus.mealplans.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public final class RecipesFragment_ViewBinding implements Unbinder {
  private RecipesFragment target;

  public RecipesFragment_ViewBinding(RecipesFragment target, View source) {
    this.target = target;

    target.recommenedList = Utils.findOptionalViewAsType(source, R.id.recommenedList, "field 'recommenedList'", ListView.class);
    target.groupBubbles = Utils.findOptionalViewAsType(source, com.cyvoria.glucosebuddyfree.R.id.group_bubbles_container, "field 'groupBubbles'", ViewGroup.class);
    target.mSearchView = Utils.findOptionalViewAsType(source, com.cyvoria.glucosebuddyfree.R.id.searchtext, "field 'mSearchView'", SearchView.class);
    target.crossView = Utils.findOptionalViewAsType(source, com.cyvoria.glucosebuddyfree.R.id.cross, "field 'crossView'", CenteredCustomFontView.class);
    target.recipeTitle = Utils.findOptionalViewAsType(source, R.id.recipeTitle, "field 'recipeTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    RecipesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so the binding keeps no reference to the fragment
    // afterwards.
    this.target = null;

    target.recommenedList = null;
    target.groupBubbles = null;
    target.mSearchView = null;
    target.crossView = null;
    target.recipeTitle = null;
  }
}
