/*
 * Binds the questionnaire pager screen to a ClientQuestionnaireViewModel. The model's
 * segmentsCount ObservableInt configures the toolbar back arrow, and clicks on both the toolbar
 * arrow and the back button call the model's onBackArrowClick. Changes only set bits in
 * mDirtyFlags and request a rebind. executeBindings takes and clears the bits under the lock,
 * re-reads the count, re-registers its observer and updates the views. The next button, the dots
 * row and the pager are only located here.
 */
package com.tellalio.android.argus.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.generated.callback.OnClickListener;
import com.cyvoria.glucosebuddyfree.R;

public class ActivityClientquestionnairesBindingImpl extends ActivityClientquestionnairesBinding implements com.tellalio.android.argus.generated.callback.OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views without expressions are located by id into slots 3 to 7. Slots 0 to 2 are the
        // root, the toolbar arrow and the back button, whose tags the constructor clears.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.llDots, 3);
        sViewsWithIds.put(R.id.toolbar_main, 4);
        sViewsWithIds.put(R.id.toolbar_text_view_title, 5);
        sViewsWithIds.put(R.id.viewpager, 6);
        sViewsWithIds.put(R.id.nextButton, 7);
    }
    // listeners
    private final OnClickListener mCallback5;
    private final OnClickListener mCallback4;

    public ActivityClientquestionnairesBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 sizes the bindings array for slots 0 to 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityClientquestionnairesBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 observed field, at local id 0: the ObservableInt handled in onFieldChange. Slot 0
        // becomes rootView.
        super(bindingComponent, root, 1
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[2]
            , (android.widget.LinearLayout) bindings[3]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[1]
            , (androidx.appcompat.widget.Toolbar) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (androidx.viewpager.widget.ViewPager) bindings[6]
            );
        // Clears the tags on the views found through them, now that mapBindings has read them.
        this.backButton.setTag(null);
        this.rootView.setTag(null);
        this.toolbarBackArrow.setTag(null);
        setRootTag(root);
        // listeners
        mCallback5 = new OnClickListener(this, 2);
        // Source id 1 is the toolbar arrow and 2 the back button. Both must exist before
        // invalidateAll, whose first pass attaches them.
        mCallback4 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 alone triggers a full pass because the 0x7 mask in executeBindings includes
                // it.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, such as the 0x4 left by invalidateAll, means a pass is pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 16 is the variable id of viewModel
        if (16 == variableId) {
            setViewModel((com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireViewModel) variable);
        }
        else {
            // Other ids are rejected with false.
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x2 makes the next pass re-read the count and re-run initBackArrow. The 0x4 listener
            // bit stays clear, so the listeners are not reattached.
            mDirtyFlags |= 0x2L;
        }
        // 16 matches the id checked in setVariable.
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local id 0 is registered, through updateRegistration(0, ...) in executeBindings;
        // other ids report no change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelSegmentsCount((androidx.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelSegmentsCount(androidx.databinding.ObservableInt ViewModelSegmentsCount, int fieldId) {
        // field id 0 means the whole object changed
        if (fieldId == 0) {
            synchronized(this) {
                    // 0x1 falls inside the 0x7 mask, so the next pass reconfigures the arrow
                    // without touching the listeners.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Zeroing under the lock means a change during this pass sets new bits and triggers a
            // further pass.
            mDirtyFlags = 0;
        }
        androidx.databinding.ObservableInt viewModelSegmentsCount = null;
        com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireViewModel viewModel = mViewModel;
        int viewModelSegmentsCountGet = 0;

        // 0x7 = 0x1 | 0x2 | 0x4, so any change re-reads the count. With no model set,
        // viewModelSegmentsCount stays null, local field 0 tracks nothing, and initBackArrow
        // receives 0.
        if ((dirtyFlags & 0x7L) != 0) {


                if (viewModel != null) {
                    // read viewModel.segmentsCount
                    viewModelSegmentsCount = viewModel.getSegmentsCount();
                }
                updateRegistration(0, viewModelSegmentsCount);


            if (viewModelSegmentsCount != null) {
                // read viewModel.segmentsCount.get()
                viewModelSegmentsCountGet = viewModelSegmentsCount.get();
            }
        }
        // Listeners are set only on the full pass that 0x4 marks.
        if ((dirtyFlags & 0x4L) != 0) {

            this.backButton.setOnClickListener(mCallback5);
            this.toolbarBackArrow.setOnClickListener(mCallback4);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Same mask as the read, so the arrow is reconfigured only with a freshly read count.
            com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireViewModel.initBackArrow(this.toolbarBackArrow, viewModelSegmentsCountGet);
        }
    }
    // callback impls
    private void _internalCallbackOnClick0(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {




            // The local copy keeps the null check and the call on one model even if setViewModel
            // runs meanwhile. With no model the click is ignored.
            viewModel.onBackArrowClick();
        }
    }
    private void _internalCallbackOnClick1(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {




            // Back-button clicks (source id 2) reach the same onBackArrowClick as the toolbar
            // arrow.
            viewModel.onBackArrowClick();
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0){
        // Ids other than 1 and 2 are ignored.
        switch(sourceId) {
            case 1: {
                _internalCallbackOnClick0(sourceId , callbackArg_0); 
                break;
                }
            case 2: {
                _internalCallbackOnClick1(sourceId , callbackArg_0); 
                break;
                }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.segmentsCount
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
