/*
 * Concrete binding for the profile layout. A static table assigns each of the fifteen view ids a
 * slot, the base class fills a sixteen-slot array from the inflated tree, and the constructor
 * hands the slots to the parent in its parameter order and keeps the root linear layout from slot
 * 0. A lock-guarded dirty-flag word records whether a rebind is pending: invalidateAll sets it,
 * executeBindings clears it, and hasPendingBindings tests it. The view model is stored but drives
 * no view updates.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.cyvoria.glucosebuddyfree.R;

public class FragmentProfileBindingImpl extends FragmentProfileBinding {

  @Nullable
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds;
  static {
    // Slots follow layout order from 1 to 15, with slot 0 kept for the root.
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.profileView, 1);
    sViewsWithIds.put(R.id.profile_image, 2);
    sViewsWithIds.put(R.id.userprofile_name, 3);
    sViewsWithIds.put(com.tellalio.android.argus.R.id.diabetesTools, 4);
    sViewsWithIds.put(R.id.healthRecordLayout, 5);
    sViewsWithIds.put(com.tellalio.android.argus.R.id.healthRecordImg, 6);
    sViewsWithIds.put(R.id.medicationLayout, 7);
    sViewsWithIds.put(com.tellalio.android.argus.R.id.medicationImg, 8);
    sViewsWithIds.put(R.id.goalLayout, 9);
    sViewsWithIds.put(com.tellalio.android.argus.R.id.goalsFrame, 10);
    sViewsWithIds.put(R.id.reminderLayout, 11);
    sViewsWithIds.put(com.tellalio.android.argus.R.id.reminderImage, 12);
    sViewsWithIds.put(R.id.lessonLayout, 13);
    sViewsWithIds.put(com.tellalio.android.argus.R.id.lessonBookImg, 14);
    sViewsWithIds.put(com.tellalio.android.argus.R.id.text, 15);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;

  public FragmentProfileBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Sixteen slots: the root plus fifteen mapped ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
  }
  private FragmentProfileBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slots are reordered to match the parent's parameters. For example, slot 4 (the tools text)
    // comes first, slot 9 (the goal row) second, and slot 3 (the name text) last.
    super(bindingComponent, root, 0
        , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[4]
        , (android.widget.RelativeLayout) bindings[9]
        , (android.widget.FrameLayout) bindings[10]
        , (android.widget.ImageView) bindings[6]
        , (android.widget.RelativeLayout) bindings[5]
        , (android.widget.ImageView) bindings[14]
        , (android.widget.RelativeLayout) bindings[13]
        , (android.widget.ImageView) bindings[8]
        , (android.widget.RelativeLayout) bindings[7]
        , (de.hdodenhof.circleimageview.CircleImageView) bindings[2]
        , (android.widget.LinearLayout) bindings[1]
        , (android.widget.ImageView) bindings[12]
        , (android.widget.RelativeLayout) bindings[11]
        , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[15]
        , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[3]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // Clears the root's tag before setRootTag stores this binding on it.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Schedules the first rebind so the binding starts out with pending work.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2 is the only bit ever set; no other flag bit is used.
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
      // A value of another type for this id fails at the cast with a ClassCastException.
      setViewModel((com.tellalio.android.argus.diabetesCalendar.DiabetesCalendarViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setViewModel(@Nullable com.tellalio.android.argus.diabetesCalendar.DiabetesCalendarViewModel ViewModel) {
    // Only stores the reference; no rebind follows, so the views do not change.
    this.mViewModel = ViewModel;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Clears the pending state without touching any view.
      mDirtyFlags = 0;
    }
  }
  /**
   * Overwritten by 0x2 in the constructor once field initializers have run after the super call.
   */
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
