/*
 * Keeps the bottom drawer in step with a LoggingViewModel by observing four of its observable
 * fields (expanded flag, item list, summary text, visible flag), each tied to its own dirty bit.
 * executeBindings redoes only the views whose sources changed. Setting the view model sets bit
 * 0x10, which lies in every refresh mask, so all four values are re-read and their observers move
 * to the new objects. invalidateAll sets 0x20, which adds the one-time setup of the layout manager
 * and click listeners. Clicks on the root and on the expand icon both pass through the
 * OnClickListener wrapper into _internalCallbackOnClick, which calls onDrawerToggle when a view
 * model is set.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tellalio.android.argus.R;

public class FragmentBottomDrawerBindingImpl extends FragmentBottomDrawerBinding implements com.tellalio.android.argus.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There are no includes and no id lookups, so only the tagged views are mapped.
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;

    public FragmentBottomDrawerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: the root (0), the expand icon (1), the text (2) and the item list (3),
        // matching the casts below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentBottomDrawerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 4 provides observable slots 0 to 3, which updateRegistration
        // and onFieldChange use.
        super(bindingComponent, root, 4
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.drawerItems.setTag(null);
        this.expandIcon.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.textAdeedItems.setTag(null);
        setRootTag(root);
        // listeners
        mCallback3 = new com.tellalio.android.argus.generated.callback.OnClickListener(this, 2);
        mCallback2 = new com.tellalio.android.argus.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 on its own is enough: every refresh mask below includes it, so a full
                // invalidation redoes all reads plus the one-time listener and layout manager
                // setup.
                mDirtyFlags = 0x20L;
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
        // 16: id of the viewModel variable
        if (16 == variableId) {
            setViewModel((com.tellalio.android.argus.v3logger.LoggingViewModel) variable);
        }
        else {
            // Any other id leaves the view model unchanged and returns false.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.tellalio.android.argus.v3logger.LoggingViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x10 lies in every refresh mask, so a new view model causes all four fields to be
            // re-read and re-registered on its objects.
            mDirtyFlags |= 0x10L;
        }
        // Notifies observers of this binding that property id 16 changed.
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot that executeBindings passes to updateRegistration: 0 expanded,
        // 1 items, 2 text, 3 visible.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelDrawerExpanded((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewModelDrawerItems((androidx.databinding.ObservableArrayList<com.tellalio.android.argus.v3logger.CategoryModel>) object, fieldId);
            case 2 :
                return onChangeViewModelDrawerText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelDrawerVisible((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId 0 means the observable as a whole changed. Only then is 0x1 set and true returned to
     * request a rebind.
     */
    private boolean onChangeViewModelDrawerExpanded(androidx.databinding.ObservableBoolean ViewModelDrawerExpanded, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets 0x2, so the next pass re-reads the list together with its item binding.
     */
    private boolean onChangeViewModelDrawerItems(androidx.databinding.ObservableArrayList<com.tellalio.android.argus.v3logger.CategoryModel> ViewModelDrawerItems, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets 0x4, so the next pass re-reads the text.
     */
    private boolean onChangeViewModelDrawerText(androidx.databinding.ObservableField<java.lang.String> ViewModelDrawerText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets 0x8, so the next pass re-reads the visibility flag.
     */
    private boolean onChangeViewModelDrawerVisible(androidx.databinding.ObservableBoolean ViewModelDrawerVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are read and reset under the lock, so bits set by changes during the pass
            // wait for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelDrawerTextGet = null;
        androidx.databinding.ObservableBoolean viewModelDrawerExpanded = null;
        androidx.databinding.ObservableArrayList<com.tellalio.android.argus.v3logger.CategoryModel> viewModelDrawerItems = null;
        androidx.databinding.ObservableBoolean viewModelDrawerVisible = null;
        boolean viewModelDrawerExpandedGet = false;
        me.tatarka.bindingcollectionadapter2.ItemBinding<com.tellalio.android.argus.v3logger.CategoryModel> viewModelDrawerItemBinding = null;
        com.tellalio.android.argus.v3logger.LoggingViewModel viewModel = mViewModel;
        androidx.databinding.ObservableField<java.lang.String> viewModelDrawerText = null;
        android.graphics.drawable.Drawable viewModelDrawerExpandedDrawable = null;
        boolean viewModelDrawerVisibleGet = false;

        // 0x3f covers bits 0 to 5. The icon-branch bits 0x40 and 0x80 are only set later in this
        // method.
        if ((dirtyFlags & 0x3fL) != 0) {



                // 0x31 means the expanded field changed (0x1), the view model was replaced (0x10),
                // or everything was invalidated (0x20).
                if ((dirtyFlags & 0x31L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.drawerExpanded
                            viewModelDrawerExpanded = viewModel.getDrawerExpanded();
                        }
                        // Observes whatever object slot 0 now holds, so its later changes reach
                        // onFieldChange case 0. With no view model the slot gets null.
                        updateRegistration(0, viewModelDrawerExpanded);


                        if ((dirtyFlags & 0x31L) != 0) {
                            // read viewModel.drawerExpanded.get()
                            if (viewModelDrawerExpanded != null) {
                                // A missing view model or field leaves the flag false, so the list
                                // is hidden and ic_expand_less is shown.
                                viewModelDrawerExpandedGet = viewModelDrawerExpanded.get();
                            }
                            if((dirtyFlags & 0x31L) != 0) {
                                // The branch bit matches the drawable chosen just below: true
                                // picks ic_expand_more (0x80), false picks ic_expand_less (0x40).
                                if(viewModelDrawerExpandedGet) {
                                        dirtyFlags |= 0x80L;
                                }
                                else {
                                        dirtyFlags |= 0x40L;
                                }
                            }


                            // read viewModel.drawerExpanded.get() ? @drawable/ic_expand_more : @drawable/ic_expand_less
                            viewModelDrawerExpandedDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(this.expandIcon.getContext(), viewModelDrawerExpandedGet ? R.drawable.ic_expand_more : R.drawable.ic_expand_less);
                        }
                }
                // 0x32 means the list changed, the view model was replaced, or everything was
                // invalidated. The item binding is read alongside the list so the adapter receives
                // both together.
                if ((dirtyFlags & 0x32L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.drawerItems
                            viewModelDrawerItems = viewModel.getDrawerItems();
                            // read viewModel.drawerItemBinding
                            viewModelDrawerItemBinding = viewModel.getDrawerItemBinding();
                        }
                        // Only the list is observed; the item binding is read but not watched.
                        updateRegistration(1, viewModelDrawerItems);
                }
                // 0x34 means the text field, the view model, or a full invalidation. A null view
                // model or field leaves the text null.
                if ((dirtyFlags & 0x34L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.drawerText
                            viewModelDrawerText = viewModel.getDrawerText();
                        }
                        updateRegistration(2, viewModelDrawerText);


                        if (viewModelDrawerText != null) {
                            // read viewModel.drawerText.get()
                            viewModelDrawerTextGet = viewModelDrawerText.get();
                        }
                }
                // 0x38 means the visible field, the view model, or a full invalidation. Absent
                // values count as false, which hides the drawer.
                if ((dirtyFlags & 0x38L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.drawerVisible
                            viewModelDrawerVisible = viewModel.getDrawerVisible();
                        }
                        updateRegistration(3, viewModelDrawerVisible);


                        if (viewModelDrawerVisible != null) {
                            // read viewModel.drawerVisible.get()
                            viewModelDrawerVisibleGet = viewModelDrawerVisible.get();
                        }
                }
        }
        // Each output is applied under the same mask as the read that feeds it, so a change
        // touches only its own views.
        if ((dirtyFlags & 0x31L) != 0) {

            // For example, drawerExpanded true shows the list and sets ic_expand_more on the icon.
            CustomBindingsKt.isVisible(this.drawerItems, viewModelDrawerExpandedGet);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.expandIcon, viewModelDrawerExpandedDrawable);
        }
        // 0x20 comes only from invalidateAll. The layout manager and both listeners are therefore
        // set on the first pass and after later full invalidations, not on each field change.
        if ((dirtyFlags & 0x20L) != 0) {

            this.drawerItems.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(this.drawerItems.getContext()));
            this.expandIcon.setOnClickListener(mCallback3);
            this.mboundView0.setOnClickListener(mCallback2);
        }
        if ((dirtyFlags & 0x32L) != 0) {

            // Passes the list and its item binding to the adapter helper. The null arguments
            // supply no custom adapter, item ids, view-holder factory or diff config.
            me.tatarka.bindingcollectionadapter2.BindingRecyclerViewAdapters.setAdapter(this.drawerItems, viewModelDrawerItemBinding, viewModelDrawerItems, (me.tatarka.bindingcollectionadapter2.BindingRecyclerViewAdapter)null, (me.tatarka.bindingcollectionadapter2.BindingRecyclerViewAdapter.ItemIds)null, (me.tatarka.bindingcollectionadapter2.BindingRecyclerViewAdapter.ViewHolderFactory)null, (androidx.recyclerview.widget.AsyncDifferConfig)null);
        }
        if ((dirtyFlags & 0x38L) != 0) {

            // Shows or hides the whole drawer root according to drawerVisible.
            CustomBindingsKt.isVisible(this.mboundView0, viewModelDrawerVisibleGet);
        }
        if ((dirtyFlags & 0x34L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textAdeedItems, viewModelDrawerTextGet);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId is the id given to each wrapper in the constructor: 2 for the expand icon and 1
        // for the root. Both ids toggle the drawer.
        switch(sourceId) {
            case 2: {
                com.tellalio.android.argus.v3logger.LoggingViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                // mViewModel is read once into a local, so the check and the call see the same
                // object. With no view model the click does nothing.
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    viewModel.onDrawerToggle();
                }
                break;
            }
            case 1: {
                com.tellalio.android.argus.v3logger.LoggingViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    viewModel.onDrawerToggle();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.drawerExpanded
        flag 1 (0x2L): viewModel.drawerItems
        flag 2 (0x4L): viewModel.drawerText
        flag 3 (0x8L): viewModel.drawerVisible
        flag 4 (0x10L): viewModel
        flag 5 (0x20L): null
        flag 6 (0x40L): viewModel.drawerExpanded.get() ? @drawable/ic_expand_more : @drawable/ic_expand_less
        flag 7 (0x80L): viewModel.drawerExpanded.get() ? @drawable/ic_expand_more : @drawable/ic_expand_less
    flag mapping end*/
}
