/*
 * Binds the chat layout, whose root container includes a toolbar layout and a message input
 * layout, each with its own nested binding. The constructor registers both nested bindings so
 * their changes come back through onFieldChange as local fields 0 and 1. invalidateAll,
 * hasPendingBindings and setLifecycleOwner all reach down into the two children as well as this
 * binding. executeBindings writes the toolbar's image and title only when the full-invalidation
 * bit 0x4 is set, then always runs both children's bindings.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import com.tellalio.android.argus.R;

public class ActivityChatBindingImpl extends ActivityChatBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Size 6 matches the bindings array length; the include entries are attached to slot 0,
        // the root container that holds both included layouts.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(6);
        // The included layouts land in slots 2 and 3, which hold their bindings rather than plain
        // views, hence the binding-type casts in the constructor.
        sIncludes.setIncludes(0, 
            new String[] {"chat_background_toolbar", "message_input"},
            new int[] {2, 3},
            new int[] { com.tellalio.android.argus.R.layout.chat_background_toolbar,
                            com.tellalio.android.argus.R.layout.message_input});
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 1, 4 and 5 fill the positions left free by the root and the two includes.
        sViewsWithIds.put(com.cyvoria.glucosebuddyfree.R.id.chatInfoBanner, 1);
        sViewsWithIds.put(com.cyvoria.glucosebuddyfree.R.id.messagesList, 4);
        sViewsWithIds.put(com.cyvoria.glucosebuddyfree.R.id.loader, 5);
    }

    public ActivityChatBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivityChatBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observed local fields, one per nested binding: field 0 is input and field 1 is
        // toolbar, matching the cases in onFieldChange.
        super(bindingComponent, root, 2
            , (android.view.View) bindings[1]
            , (com.tellalio.android.argus.view.InterceptTouchConstraintLayout) bindings[0]
            , (com.tellalio.android.argus.databinding.MessageInputBinding) bindings[3]
            , (android.widget.ProgressBar) bindings[5]
            , (com.stfalcon.chatkit.messages.MessagesList) bindings[4]
            , (com.tellalio.android.argus.databinding.ChatBackgroundToolbarBinding) bindings[2]
            );
        // The container is slot 0, the root itself, so it is both a public field and the view
        // whose layout tag is cleared.
        this.container.setTag(null);
        // Registers each nested binding so it reports changes here and its pending work is run
        // from this binding's pass.
        setContainedBinding(this.input);
        setContainedBinding(this.toolbar);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 stands for the fixed toolbar values and is set only here; the
                // constructor's call replaces the all-ones initial value with it.
                mDirtyFlags = 0x4L;
        }
        // Children are invalidated too, so a single rebind pass also refreshes both included
        // layouts.
        toolbar.invalidateAll();
        input.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in either child counts, even when this binding's own flags are clear.
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        if (input.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so observers inside the included layouts follow the same lifecycle as this
        // binding.
        toolbar.setLifecycleOwner(lifecycleOwner);
        input.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for every id and stores nothing, as this binding has no variable fields.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeInput((com.tellalio.android.argus.databinding.MessageInputBinding) object, fieldId);
            case 1 :
                return onChangeToolbar((com.tellalio.android.argus.databinding.ChatBackgroundToolbarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeInput(com.tellalio.android.argus.databinding.MessageInputBinding Input, int fieldId) {
        // field id 0 means all properties changed
        if (fieldId == 0) {
            synchronized(this) {
                    // Sets only the input bit; executeBindings tests neither 0x1 nor 0x2, so this
                    // change just prompts a pass that re-runs the child bindings.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeToolbar(com.tellalio.android.argus.databinding.ChatBackgroundToolbarBinding Toolbar, int fieldId) {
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
        synchronized(this) {
            // Flags are copied and cleared under the lock, then views are written outside it, so a
            // change arriving mid-pass sets fresh bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Example: after a toolbar change only 0x2 is set, this test fails and the image and title
        // stay as they were; after invalidateAll 0x4 is set and both are written again.
        if ((dirtyFlags & 0x4L) != 0) {
                    this.toolbar.setRightImage(AppCompatResources.getDrawable(getRoot().getContext(),
                        R.drawable.avatar_default_85x98));
                    this.toolbar.setText(getRoot().getResources().getString(R.string.chat_activity_title));
        }
        // Runs on every pass whatever bits were set, so any pending work in the children is
        // flushed here too.
        executeBindingsOn(toolbar);
        executeBindingsOn(input);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): input
        flag 1 (0x2L): toolbar
        flag 2 (0x4L): null
    flag mapping end*/
}
