/*
 * Concrete binding for the questionnaire layout that finds its views, routes back-button clicks to
 * the view model and tracks pending work in a dirty-flag word. Bit 0x1 marks a new view model and
 * bit 0x2 marks a full invalidation. invalidateAll and setViewModel set these bits under the
 * instance lock and request a rebind. executeBindings takes and clears the bits, and installs the
 * click listener only when 0x2 was set. A click reads mViewModel at that moment, so swapping the
 * view model never needs the listener to be rebound.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.cyvoria.glucosebuddyfree.R;

public class ActivityGbOnboardingQuestionnaireBindingImpl extends ActivityGbOnboardingQuestionnaireBinding implements com.tellalio.android.argus.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the pager and the next button are looked up by resource id. Slot 0 (the root) and
        // slot 1 (the back button) are not in this table.
        sViewsWithIds.put(R.id.viewpager, 2);
        sViewsWithIds.put(R.id.nextButton, 3);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final android.view.View.OnClickListener mCallback1;
    /**
     * All bits start set, so a pass is pending from the start; the constructor's invalidateAll
     * then narrows the flags to 0x2.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityGbOnboardingQuestionnaireBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 is the length of the bindings array, slots 0 to 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ActivityGbOnboardingQuestionnaireBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[1]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[3]
            , (androidx.viewpager.widget.ViewPager) bindings[2]
            );
        this.backButton.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.tellalio.android.argus.generated.callback.OnClickListener(this, 1);
        // Runs after mCallback1 is assigned, because the pass it schedules attaches that listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is a plain assignment, so a pending 0x1 bit is dropped. No work is lost,
                // because executeBindings never tests 0x1.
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
            // Passing a non-GBOnBoardingViewModel object for id 16 throws ClassCastException.
            setViewModel((com.tellalio.android.argus.onboarding.GBOnBoardingViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.tellalio.android.argus.onboarding.GBOnBoardingViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // The OR keeps any pending 0x2 bit, so the listener is still installed on the next
            // pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // The snapshot and the clear share one lock, so any bit set after this point waits for
            // the next pass.
            mDirtyFlags = 0;
        }
        com.tellalio.android.argus.onboarding.GBOnBoardingViewModel viewModel = mViewModel;
        // Example: right after the constructor the flags are 0x2, so the listener is set. A later
        // setViewModel on its own leaves 0x1, and this pass then does nothing.
        if ((dirtyFlags & 0x2L) != 0) {

            this.backButton.setOnClickListener(mCallback1);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // viewModel
        com.tellalio.android.argus.onboarding.GBOnBoardingViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        viewModelJavaLangObjectNull = (viewModel) != (null);
        // A click that comes before any view model is set is ignored.
        if (viewModelJavaLangObjectNull) {




            viewModel.onBackArrowClick();
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
