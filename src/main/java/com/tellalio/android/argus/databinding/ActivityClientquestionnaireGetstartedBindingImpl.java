/*
 * Keeps the questionnaire get-started views in step with a ClientQuestionnaireViewModel. The title
 * and description text come from the get-started part of the model's clientQuestionnaireData
 * LiveData, the toolbar back arrow is configured from its segmentsCount ObservableInt, and clicks
 * on the arrow and the start button go back to the model. Setters and change callbacks only set
 * bits in mDirtyFlags and request a rebind. executeBindings later takes and clears those bits
 * under the lock, reads just the model paths they name, re-registers the observers and pushes
 * values into the views.
 */
package com.tellalio.android.argus.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.generated.callback.OnClickListener;
import com.karumi.dexter.R;

public class ActivityClientquestionnaireGetstartedBindingImpl extends ActivityClientquestionnaireGetstartedBinding implements com.tellalio.android.argus.generated.callback.OnClickListener.Listener {

    /**
     * No included layouts, so mapBindings receives null for them.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots 5 to 7 of the bindings array; these views carry no expressions.
        // Slots 0 to 4 are the views whose tags the constructor clears.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.image, 5);
        sViewsWithIds.put(com.cyvoria.glucosebuddyfree.R.id.toolbar_main, 6);
        sViewsWithIds.put(com.cyvoria.glucosebuddyfree.R.id.toolbar_text_view_title, 7);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    private final OnClickListener mCallback7;
    private final OnClickListener mCallback8;

    public ActivityClientquestionnaireGetstartedBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 sizes the bindings array for slots 0 to 7: the root, four tagged views and the three
        // id-mapped ones.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityClientquestionnaireGetstartedBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 observed fields: local id 0 for the LiveData and 1 for the ObservableInt, matching the
        // cases in onFieldChange. Each cast places one bindings slot into the matching superclass
        // field.
        super(bindingComponent, root, 2
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[3]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[2]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[1]
            , (androidx.appcompat.widget.Toolbar) bindings[6]
            , (android.widget.TextView) bindings[7]
            );
        // Clears the tag on each view taken from slots 0 to 4 once mapBindings has read them.
        this.getstartedbtn.setTag(null);
        // Slot 0 is the top-level ConstraintLayout; it is kept only so its tag can be cleared.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.questionnaireDescription.setTag(null);
        this.questionnaireTitle.setTag(null);
        this.toolbarBackArrow.setTag(null);
        // Records this binding on the root view.
        setRootTag(root);
        // listeners
        mCallback7 = new OnClickListener(this, 1);
        mCallback8 = new OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. 0x8 alone is enough because the 0xd and 0xe masks in
                // executeBindings both include it, so every view is rebound and the listeners are
                // reattached.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, such as the 0x8 left by invalidateAll, means a pass is still pending.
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
            // Any other id is left unhandled and reports false.
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireViewModel ViewModel) {
        // Sets only 0x4. Both data masks include it, so both model paths are re-read, but the 0x8
        // listener bit stays clear and the listeners are not reassigned.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        // 16 is the same viewModel id checked in setVariable; observers hear of the change before
        // the rebind is scheduled.
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration or updateRegistration in
        // executeBindings. A true result means the change dirtied this binding.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelClientQuestionnaireData((androidx.lifecycle.MutableLiveData<com.tellalio.android.argus.api.model.ClientQuestionnaireModel>) object, fieldId);
            case 1 :
                return onChangeViewModelSegmentsCount((androidx.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelClientQuestionnaireData(androidx.lifecycle.MutableLiveData<com.tellalio.android.argus.api.model.ClientQuestionnaireModel> ViewModelClientQuestionnaireData, int fieldId) {
        // field id 0 means the whole object changed
        if (fieldId == 0) {
            synchronized(this) {
                    // 0x1 lies only in the 0xd mask, so a new LiveData value refreshes the title
                    // and description but not the back arrow.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSegmentsCount(androidx.databinding.ObservableInt ViewModelSegmentsCount, int fieldId) {
        // field id 0 means the whole object changed
        if (fieldId == 0) {
            synchronized(this) {
                    // 0x2 lies only in the 0xe mask, so a count change reconfigures only the back
                    // arrow.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and zeroing the flags under the same lock the setters use means a change
            // arriving during this pass sets fresh bits for another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults stand whenever a link from viewModel down to the get-started model is
        // null: the texts stay null, the count stays 0, and those values are still written to the
        // views.
        java.lang.String viewModelClientQuestionnaireDataGetStartedDescription = null;
        int viewModelSegmentsCountGet = 0;
        com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireViewModel viewModel = mViewModel;
        androidx.lifecycle.MutableLiveData<com.tellalio.android.argus.api.model.ClientQuestionnaireModel> viewModelClientQuestionnaireData = null;
        java.lang.String viewModelClientQuestionnaireDataGetStartedTitle = null;
        com.tellalio.android.argus.api.model.ClientQuestionnaireModel viewModelClientQuestionnaireDataGetValue = null;
        androidx.databinding.ObservableInt viewModelSegmentsCount = null;
        com.tellalio.android.argus.api.model.GlucoseGetStartedModel viewModelClientQuestionnaireDataGetStarted = null;

        // 0xf is the union of all four bits; with none set, nothing is read.
        if ((dirtyFlags & 0xfL) != 0) {


            // 0xd = 0x1 | 0x4 | 0x8, so the data path is re-read when the LiveData fires, the
            // model is replaced, or on a full invalidation. After setViewModel only 0x4 is set,
            // and 0x4 & 0xd = 0x4, so this block runs.
            if ((dirtyFlags & 0xdL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.clientQuestionnaireData
                        viewModelClientQuestionnaireData = viewModel.getClientQuestionnaireData();
                    }
                    // Runs even when the LiveData is null, so local field 0 follows whichever
                    // LiveData the current model holds, or none.
                    updateLiveDataRegistration(0, viewModelClientQuestionnaireData);


                if (viewModelClientQuestionnaireData != null) {
                    // read viewModel.clientQuestionnaireData.getValue()
                    viewModelClientQuestionnaireDataGetValue = viewModelClientQuestionnaireData.getValue();
                }


                if (viewModelClientQuestionnaireDataGetValue != null) {
                    // read viewModel.clientQuestionnaireData.getValue().getGetStarted()
                    viewModelClientQuestionnaireDataGetStarted = viewModelClientQuestionnaireDataGetValue.getGetStarted();
                }


                if (viewModelClientQuestionnaireDataGetStarted != null) {
                    // read viewModel.clientQuestionnaireData.getValue().getGetStarted().getTitle()
                    viewModelClientQuestionnaireDataGetStartedTitle = viewModelClientQuestionnaireDataGetStarted.getTitle();
                    // read viewModel.clientQuestionnaireData.getValue().getGetStarted().getDescription()
                    viewModelClientQuestionnaireDataGetStartedDescription = viewModelClientQuestionnaireDataGetStarted.getDescription();
                }
            }
            // 0xe = 0x2 | 0x4 | 0x8. A count change alone (0x2) skips the text path above, since
            // 0x2 & 0xd = 0.
            if ((dirtyFlags & 0xeL) != 0) {


                    if (viewModel != null) {
                        // read viewModel.segmentsCount
                        viewModelSegmentsCount = viewModel.getSegmentsCount();
                    }
                    // Local field 1 tracks the current model's ObservableInt; null leaves it
                    // tracking none.
                    updateRegistration(1, viewModelSegmentsCount);


                if (viewModelSegmentsCount != null) {
                    // read viewModel.segmentsCount.get()
                    viewModelSegmentsCountGet = viewModelSegmentsCount.get();
                }
            }
        }
        // Listeners are attached only on a full invalidation, which sets 0x8; later passes keep
        // them.
        if ((dirtyFlags & 0x8L) != 0) {

            this.getstartedbtn.setOnClickListener(mCallback8);
            this.toolbarBackArrow.setOnClickListener(mCallback7);
        }
        // Uses the same 0xd mask as the read, so the texts are written only when they were
        // recomputed. Otherwise their null defaults would blank the views.
        if ((dirtyFlags & 0xdL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.questionnaireDescription, viewModelClientQuestionnaireDataGetStartedDescription);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.questionnaireTitle, viewModelClientQuestionnaireDataGetStartedTitle);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            // Receives 0 when the model or its count is null. The call is static, taking the arrow
            // view and the count, so it needs no model instance.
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




            // A click while no model is set does nothing.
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




            // Start-button clicks (source id 2) reach onStartedClick, and only when a model is
            // set.
            viewModel.onStartedClick();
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
        flag 0 (0x1L): viewModel.clientQuestionnaireData
        flag 1 (0x2L): viewModel.segmentsCount
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
    flag mapping end*/
}
