/*
 * Binds a LoggingViewModel to the views under its root. It keeps the views found at construction
 * and watches two things on the model: the categories list and the saveButtonText field. Their
 * values go into categoryRecylerView and nextbtn. Each setter call or observed change ORs a bit
 * into mDirtyFlags and requests a rebind. executeBindings later takes and clears those bits under
 * the lock and refreshes only the views whose bits are set. A full invalidation (bit 0x8) also
 * installs the horizontal layout manager and the toolbarCross click listener. Clicks on
 * toolbarCross come back through _internalCallbackOnClick, which calls the model's onBack.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tellalio.android.argus.R;

public class ActivityLogBindingImpl extends ActivityLogBinding implements com.tellalio.android.argus.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // Views found by id go to slots 6 to 16. The remaining slots 0 to 5 hold the views whose
        // tags the private constructor clears.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.floatingSaveButton, 6);
        sViewsWithIds.put(R.id.dateTimeInputField, 7);
        sViewsWithIds.put(R.id.headerView, 8);
        sViewsWithIds.put(com.cyvoria.glucosebuddyfree.R.id.main_menu_toolbars, 9);
        sViewsWithIds.put(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview, 10);
        sViewsWithIds.put(R.id.toolbarDarkenLayout, 11);
        sViewsWithIds.put(com.cyvoria.glucosebuddyfree.R.id.darkenLayout, 12);
        sViewsWithIds.put(R.id.layoutBlocker, 13);
        sViewsWithIds.put(com.cyvoria.glucosebuddyfree.R.id.inputContainer, 14);
        sViewsWithIds.put(R.id.bottomDrawerContainer, 15);
        sViewsWithIds.put(com.cyvoria.glucosebuddyfree.R.id.loader, 16);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView1;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback11;

    public ActivityLogBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns an array of 17 slots, one for each index 0 to 16 that the private
        // constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }

    private ActivityLogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observed local fields: slot 0 for categories and slot 1 for
        // saveButtonText, matching the two cases in onFieldChange.
        super(bindingComponent, root, 2
                , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[10]
                , (android.widget.FrameLayout) bindings[15]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
                , (androidx.recyclerview.widget.RecyclerView) bindings[5]
                , (android.widget.FrameLayout) bindings[12]
                , (android.view.View) bindings[7]
                , (android.view.View) bindings[6]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
                , (android.widget.FrameLayout) bindings[14]
                , (android.widget.FrameLayout) bindings[13]
                , (android.widget.ProgressBar) bindings[16]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (com.tellalio.android.argus.view.FillingView) bindings[9]
                , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[3]
                , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[2]
                , (android.widget.FrameLayout) bindings[11]
        );
        // Tags are cleared only after mapBindings has already used them to find these views.
        this.categoryDateTimeContainer.setTag(null);
        this.categoryRecylerView.setTag(null);
        this.mainLayout.setTag(null);
        // Slot 1 is not passed to super, so this class keeps that view itself as mboundView1.
        this.mboundView1 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.nextbtn.setTag(null);
        this.toolbarCross.setTag(null);
        setRootTag(root);
        // listeners
        mCallback11 = new com.tellalio.android.argus.generated.callback.OnClickListener(this, 1);
        // This replaces the all-ones starting value of mDirtyFlags with 0x8, so the first pass
        // runs every branch of executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning instead of ORing is enough, because 0x8 alone already falls inside the
                // 0xd, 0xe and 0xf masks.
                mDirtyFlags = 0x8L;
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
        // Only variable id 16 is accepted. Any other id returns false, and an object of the wrong
        // type fails at the cast.
        if (16 == variableId) {
            setViewModel((com.tellalio.android.argus.v3logger.LoggingViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.tellalio.android.argus.v3logger.LoggingViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x4 lies in both the 0xd and 0xe masks, so the next pass re-reads categories and
            // saveButtonText from the new model and re-registers listeners on them.
            mDirtyFlags |= 0x4L;
        }
        // Observers of this binding learn that id 16 changed; requestRebind then schedules
        // executeBindings.
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Dispatch follows the registration slot used in executeBindings: 0 for categories, 1 for
        // saveButtonText. Unknown slots return false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelCategories((androidx.databinding.ObservableArrayList<com.tellalio.android.argus.v3logger.LogCategory>) object, fieldId);
            case 1 :
                return onChangeViewModelSaveButtonText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelCategories(androidx.databinding.ObservableArrayList<com.tellalio.android.argus.v3logger.LogCategory> ViewModelCategories, int fieldId) {
        // Only field id 0 sets bit 0x1 and returns true, which asks for a rebind. Any other id
        // leaves the binding untouched.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSaveButtonText(androidx.databinding.ObservableField<java.lang.String> ViewModelSaveButtonText, int fieldId) {
        // Same rule as onChangeViewModelCategories, but it sets bit 0x2, so only the nextbtn text
        // is refreshed.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock. A change that lands while binding runs
        // then sets fresh bits and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelSaveButtonTextGet = null;
        androidx.databinding.ObservableArrayList<com.tellalio.android.argus.v3logger.LogCategory> viewModelCategories = null;
        me.tatarka.bindingcollectionadapter2.ItemBinding<com.tellalio.android.argus.v3logger.LogCategory> viewModelCategoriesBinding = null;
        com.tellalio.android.argus.v3logger.LoggingViewModel viewModel = mViewModel;
        androidx.databinding.ObservableField<java.lang.String> viewModelSaveButtonText = null;

        if ((dirtyFlags & 0xfL) != 0) {
            // 0xd covers categories, viewModel or full invalidation. For example, a saveButtonText
            // change alone gives 0x2, so this block is skipped and only the 0xe block runs.
            if ((dirtyFlags & 0xdL) != 0) {
                if (viewModel != null) {
                    // read viewModel.categories
                    viewModelCategories = viewModel.getCategories();
                    // read viewModel.categoriesBinding
                    viewModelCategoriesBinding = viewModel.getCategoriesBinding();
                }
                // This runs even when the model is null, so the listener on a previous list is
                // dropped and slot 0 follows the current list or nothing.
                updateRegistration(0, viewModelCategories);
            }
            // 0xe covers saveButtonText, viewModel or full invalidation.
            if ((dirtyFlags & 0xeL) != 0) {
                if (viewModel != null) {
                    // read viewModel.saveButtonText
                    viewModelSaveButtonText = viewModel.getSaveButtonText();
                }
                // Registering before reading get() means later set calls on this field reach
                // onChangeViewModelSaveButtonText.
                updateRegistration(1, viewModelSaveButtonText);

                // With a null model or field, the text stays null and setText applies it as is.
                if (viewModelSaveButtonText != null) {
                    // read viewModel.saveButtonText.get()
                    viewModelSaveButtonTextGet = viewModelSaveButtonText.get();
                }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x8L) != 0) {
            // This runs only on full invalidation, so the layout manager and click listener are
            // installed once, not on every data change.
            this.categoryRecylerView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(this.categoryRecylerView.getContext(), androidx.recyclerview.widget.RecyclerView.HORIZONTAL, false));
            this.toolbarCross.setOnClickListener(mCallback11);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            // Passes the item binding and list with no custom adapter, item ids, holder factory or
            // diff config. With a null model, both binding and list are null.
            me.tatarka.bindingcollectionadapter2.BindingRecyclerViewAdapters.setAdapter(this.categoryRecylerView, viewModelCategoriesBinding, viewModelCategories, (me.tatarka.bindingcollectionadapter2.BindingRecyclerViewAdapter)null, (me.tatarka.bindingcollectionadapter2.BindingRecyclerViewAdapter.ItemIds)null, (me.tatarka.bindingcollectionadapter2.BindingRecyclerViewAdapter.ViewHolderFactory)null, (androidx.recyclerview.widget.AsyncDifferConfig)null);
        }
        // 0xe here means nextbtn is updated only when saveButtonText, the model or everything was
        // invalidated.
        if ((dirtyFlags & 0xeL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nextbtn, viewModelSaveButtonTextGet);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        com.tellalio.android.argus.v3logger.LoggingViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // The model is read once into a local, so a concurrent setViewModel cannot swap it between
        // the null check and the call. With no model set, the click does nothing.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            viewModel.onBack();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.categories
        flag 1 (0x2L): viewModel.saveButtonText
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
    flag mapping end*/
}
