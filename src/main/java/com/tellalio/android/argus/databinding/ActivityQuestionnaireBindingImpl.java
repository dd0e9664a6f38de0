/*
 * Connects the questionnaire layout's back button and toolbar cross to a
 * ClientQuestionnaireViewModel through click listeners. The constructor maps 7 view slots and
 * builds two listener objects tagged with source ids 1 and 2. It then calls invalidateAll, whose
 * 0x2 bit makes the first executeBindings attach the listeners. A click reaches
 * _internalCallbackOnClick with its source id; that method reads mViewModel at that moment and
 * calls onBackArrowClick if a model is set. setViewModel sets bit 0x1 and requests a rebind, but
 * only bit 0x2 touches the views.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvoria.glucosebuddyfree.R;

public class ActivityQuestionnaireBindingImpl extends ActivityQuestionnaireBinding implements com.tellalio.android.argus.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Views with ids fill slots 3 to 6. Slot 0 is the root, and slots 1 and 2 hold
        // toolbarCross and backButton, as the constructor's casts show.
        sViewsWithIds.put(R.id.toolbar_main, 3);
        sViewsWithIds.put(R.id.toolbar_text_view_title, 4);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.activity_with_fragment_container, 5);
        sViewsWithIds.put(R.id.nextButton, 6);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Listener with source id 2, attached to backButton.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback10;
    /**
     * Listener with source id 1, attached to toolbarCross.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback9;

    public ActivityQuestionnaireBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 covers slots 0 to 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ActivityQuestionnaireBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[5]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[2]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[6]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[4]
            );
        // Tags are cleared on the three views that have no entry in the id table: backButton, the
        // root and toolbarCross.
        this.backButton.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.toolbarCross.setTag(null);
        setRootTag(root);
        // listeners
        mCallback10 = new com.tellalio.android.argus.generated.callback.OnClickListener(this, 2);
        mCallback9 = new com.tellalio.android.argus.generated.callback.OnClickListener(this, 1);
        // Comes after both listeners exist, because the pass it queues attaches them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The flag mapping labels 0x2 as null, i.e. bindings tied to no variable. It is
                // the only bit that makes executeBindings touch views.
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
        // Only id 16 is accepted; any other id returns false and leaves the model unchanged.
        if (16 == variableId) {
            setViewModel((com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Example: if flags were 0 they become 0x1, and in the next pass 0x1 & 0x2 == 0, so
            // the listeners are not set again. They still reach the new model because they read
            // mViewModel when clicked.
            mDirtyFlags |= 0x1L;
        }
        // Tells property callbacks that id 16 changed, then schedules a pass.
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under one lock keeps bits set during the pass for the next pass
            // instead of losing them.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireViewModel viewModel = mViewModel;
        // Listeners are attached only after a full invalidation.
        if ((dirtyFlags & 0x2L) != 0) {
            this.backButton.setOnClickListener(mCallback10);
            this.toolbarCross.setOnClickListener(mCallback9);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId is the id each listener was built with: 1 for toolbarCross, 2 for backButton.
        // Both branches call onBackArrowClick, so the cross and the back button act the same.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull1 = false;
                // viewModel
                com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireViewModel viewModel1 = mViewModel;

                // The model is copied to a local before the check, so a setViewModel(null) after
                // the check cannot null the reference used in the call. A null model makes the
                // click do nothing.
                viewModelJavaLangObjectNull1 = (viewModel1) != (null);
                if (viewModelJavaLangObjectNull1) {

                    viewModel1.onBackArrowClick();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull2 = false;
                // viewModel
                com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireViewModel viewModel2 = mViewModel;

                viewModelJavaLangObjectNull2 = (viewModel2) != (null);
                if (viewModelJavaLangObjectNull2) {

                    viewModel2.onBackArrowClick();
                }
                break;
            }
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so no field change is ever reported here.
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
