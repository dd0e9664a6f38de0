/*
 * Binds one category row: the category's name and icon text, plus colours and a background chosen
 * by whether the row's category is the view model's selected category. Each setter, and each
 * change to the watched selectedCategory field, sets bits in mDirtyFlags and requests a rebind.
 * executeBindings then takes and clears those flags under the lock, recomputes only the parts the
 * bits cover, and writes them to the views. A click on the row's layout goes through mCallback6 to
 * _internalCallbackOnClick, which passes the current category to the view model's
 * onCategorySelected.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tellalio.android.argus.R;

public class GbCategoriesItemBindingImpl extends GbCategoriesItemBinding implements com.tellalio.android.argus.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // With both tables null, mapBindings finds views only by their binding tags, giving three
        // slots: the root layout at 0, the text at 1 and the icon at 2.
        sViewsWithIds = null;
    }
    // listeners
    private final android.view.View.OnClickListener mCallback6;

    public GbCategoriesItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private GbCategoriesItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves slot 0 for the view model's selectedCategory field,
        // which executeBindings registers.
        super(bindingComponent, root, 1
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[1]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        this.categoryText.setTag(null);
        this.imageIcon.setTag(null);
        this.mainLayout.setTag(null);
        setRootTag(root);
        // listeners
        mCallback6 = new com.tellalio.android.argus.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is the full-refresh bit. Both masks in executeBindings include it (0xa and
                // 0xf), so after this call a rebind sets the text, the styling and the click
                // listener; for example, 0x8 & 0xa = 0x8, which is nonzero.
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
        // 8 selects the log category and 16 the view model; any other id returns false.
        if (8 == variableId) {
            setLogCategory((com.tellalio.android.argus.v3logger.LogCategory) variable);
        }
        else if (16 == variableId) {
            setViewModel((com.tellalio.android.argus.v3logger.LoggingViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setLogCategory(@Nullable com.tellalio.android.argus.v3logger.LogCategory LogCategory) {
        this.mLogCategory = LogCategory;
        synchronized(this) {
            // 0x2 falls inside both 0xa and 0xf, so a new category refreshes its name and icon
            // text as well as the selected styling.
            mDirtyFlags |= 0x2L;
        }
        // Notifies observers of this binding that the bindable with id 8 changed.
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable com.tellalio.android.argus.v3logger.LoggingViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x4 lies only in 0xf, so a new view model recomputes the selected styling but leaves
            // the name and icon text as they are.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // The object is the ObservableField that updateRegistration placed in slot 0.
                return onChangeViewModelSelectedCategory((androidx.databinding.ObservableField<com.tellalio.android.argus.v3logger.LogCategory>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelSelectedCategory(androidx.databinding.ObservableField<com.tellalio.android.argus.v3logger.LogCategory> ViewModelSelectedCategory, int fieldId) {
        // Field id 0 stands for a change to the whole field, such as a set() on it; returning true
        // makes the base class schedule a rebind.
        if (fieldId == 0) {
            synchronized(this) {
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
            // Reading and clearing in one locked step means a setter that runs afterwards sets
            // fresh bits for the next pass instead of losing them.
            mDirtyFlags = 0;
        }
        java.lang.String itemIsSelectedCategoryLogCategoryDrawable = null;
        java.lang.String logCategoryName = null;
        java.lang.Object viewModelSelectedCategoryGet = null;
        boolean javaLangObjectViewModelSelectedCategoryGetLogCategory = false;
        boolean itemIsSelected = false;
        int categoryTextColorValue = 0;
        com.tellalio.android.argus.v3logger.LogCategory logCategory = mLogCategory;
        com.tellalio.android.argus.v3logger.LoggingViewModel viewModel = mViewModel;
        androidx.databinding.ObservableField<com.tellalio.android.argus.v3logger.LogCategory> viewModelSelectedCategory = null;
        android.graphics.drawable.Drawable imageIconViewModelSelectedCategoryJavaLangObjectViewModelSelectedCategoryGetLogCategoryR3DrawableBlueCircleButtonRGreyCircleButton = null;
        int imageIconColor = 0;

        if ((dirtyFlags & 0xfL) != 0) {



                // The name and drawable text are read only when the category changed or on a full
                // refresh (mask 0xa); with a null category, both stay null.
                if ((dirtyFlags & 0xaL) != 0) {
                    // read logCategory != null
                    if (logCategory != null) {
                        // read logCategory.drawable()
                        itemIsSelectedCategoryLogCategoryDrawable = logCategory.drawable();
                        // read logCategory.name()
                        logCategoryName = logCategory.name();
                    }
                }


                // The selected category is needed for the styling under any dirty bit, so the view
                // model is read on every pass.
                if (viewModel != null) {
                    // read viewModel.selectedCategory
                    viewModelSelectedCategory = viewModel.getSelectedCategory();
                }
            // Moves the slot-0 listener to the current field; a null field unregisters it, so with
            // no view model no selection changes are watched.
            updateRegistration(0, viewModelSelectedCategory);


            if (viewModelSelectedCategory != null) {
                // read viewModel.selectedCategory.get()
                viewModelSelectedCategoryGet = viewModelSelectedCategory.get();
            }


            // This is a reference comparison, not equals, so the row counts as selected only for
            // the very same object. For example, with no view model and a null category, null ==
            // null, and the row is drawn as selected.
            javaLangObjectViewModelSelectedCategoryGetLogCategory = (viewModelSelectedCategoryGet) == (logCategory);
            itemIsSelected = javaLangObjectViewModelSelectedCategoryGetLogCategory;
            if ((dirtyFlags & 0xfL) != 0) {
                if (itemIsSelected) {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x100L;
                }
            }


                // read itemIsSelected ? @color/white : @color/gb_grey_color
                imageIconColor = ((itemIsSelected) ? (getColorFromResource(imageIcon, R.color.white)) : (getColorFromResource(imageIcon, R.color.gb_grey_color)));
                // read itemIsSelected ? @drawable/blue_circle_button : @drawable/grey_circle_button
                imageIconViewModelSelectedCategoryJavaLangObjectViewModelSelectedCategoryGetLogCategoryR3DrawableBlueCircleButtonRGreyCircleButton = androidx.appcompat.content.res.AppCompatResources.getDrawable(imageIcon.getContext(), ((itemIsSelected) ? (R.drawable.blue_circle_button) : (R.drawable.grey_circle_button)));
                // read itemIsSelected ? @color/gb_blue_color : @color/gb_grey_color
                categoryTextColorValue = ((itemIsSelected) ? (getColorFromResource(categoryText, R.color.gb_blue_color)) : (getColorFromResource(categoryText, R.color.gb_grey_color)));
        }
        // Uses the same 0xa mask as the read above; if this gate were wider, the null locals would
        // blank the name and icon on passes that did not read them.
        if ((dirtyFlags & 0xaL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.categoryText, logCategoryName);
            // The category's drawable() value is a string, shown as the text of the font-based
            // icon view.
            this.imageIcon.setText(itemIsSelectedCategoryLogCategoryDrawable);
        }
        // Selected means white icon text on the blue circle with blue category text; otherwise
        // both texts are grey on the grey circle.
        if ((dirtyFlags & 0xfL) != 0) {

            this.categoryText.setTextColor(categoryTextColorValue);
            this.imageIcon.setTextColor(imageIconColor);
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.imageIcon, imageIconViewModelSelectedCategoryJavaLangObjectViewModelSelectedCategoryGetLogCategoryR3DrawableBlueCircleButtonRGreyCircleButton);
        }
        // Only a full refresh installs the listener, since it never needs replacing when the
        // variables change.
        if ((dirtyFlags & 0x8L) != 0) {

            this.mainLayout.setOnClickListener(mCallback6);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // logCategory
        com.tellalio.android.argus.v3logger.LogCategory logCategory = mLogCategory;
        // viewModel
        com.tellalio.android.argus.v3logger.LoggingViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // With no view model, the click does nothing; with one, the category is passed even if it
        // is null.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            viewModel.onCategorySelected(logCategory);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
