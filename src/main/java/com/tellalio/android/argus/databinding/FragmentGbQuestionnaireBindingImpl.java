/*
 * Concrete binding for the questionnaire layout. A static table gives each view id a slot in the
 * array that the base class fills from the inflated tree, and the constructor hands those slots to
 * the parent's view fields. A dirty-flag word, guarded by this object's lock, tracks whether a
 * rebind is pending: invalidateAll sets it and requests a rebind, executeBindings clears it, and
 * hasPendingBindings reports it. The view model is stored but updates no views, and no observed
 * fields are tracked.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.cyvoria.glucosebuddyfree.R;

public class FragmentGbQuestionnaireBindingImpl extends FragmentGbQuestionnaireBinding {

  @Nullable
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds;
  static {
    // Slot 0 is kept for the root layout, so the four ids take slots 1 to 4.
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.question, 1);
    sViewsWithIds.put(R.id.questionSecondPart, 2);
    sViewsWithIds.put(butterknife.R.id.title, 3);
    sViewsWithIds.put(R.id.recyclerView, 4);
  }

  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

  public FragmentGbQuestionnaireBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // An array size of 5 covers the root slot plus the four mapped ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }
  private FragmentGbQuestionnaireBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Zero observed fields. The arguments follow the parent's parameter order, not slot order:
    // slot 4 (the list) goes third and slot 3 (the title) goes last.
    super(bindingComponent, root, 0
        , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[1]
        , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[2]
        , (androidx.recyclerview.widget.RecyclerView) bindings[4]
        , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[3]
        );
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // Clears the root's tag before setRootTag records this binding on the root view.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Marks the binding dirty, so the first rebind runs even when no view model has been set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // 16 is the id of the viewModel variable
    if (16 == variableId) {
      setViewModel((com.tellalio.android.argus.onboarding.GBOnBoardingViewModel) variable);
    }
    else {
      // Any id other than the view model's returns false, which tells the caller this layout has
      // no such variable.
      variableSet = false;
    }
    return variableSet;
  }

  public void setViewModel(@Nullable com.tellalio.android.argus.onboarding.GBOnBoardingViewModel ViewModel) {
    // Only stores the reference. No dirty bit is set and no rebind is requested, so changing the
    // view model does not by itself refresh any view.
    this.mViewModel = ViewModel;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Nothing is observed (zero local fields), so no change ever marks this binding dirty.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Only clears the flags; no view is updated from the view model.
      mDirtyFlags = 0;
    }
  }
  /**
   * Starts with every bit set, but the constructor's invalidateAll overwrites it with 0x2, because
   * field initializers run right after the super call.
   */
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
