package hell.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import hell.views.Checkable;

/**
 * A LinearLayout in which at most one {@link Checkable} is checked at a time, like a radio group.
 * Checking one unchecks the one checked before, and the group's listener is told the id of the
 * newly checked view. Checkables are its direct children, or any descendants once nested
 * checkables are enabled.
 */
public class CheckablesGroup extends LinearLayout {

    /**
     * Set by the group on each of its checkables, which call it when their state changes.
     */
    public interface OnCheckedChangeCheckableGroupListener {
        void onCheckedChanged(Checkable checkable, boolean isChecked);
    }

    /**
     * Told when another checkable of the group becomes checked, or when the checked one is
     * unchecked (with id -1).
     */
    public interface OnItemCheckedChangeListener {
        void onCheckedChanged(CheckablesGroup checkables, int checkedId);
    }

    private final List<Checkable> mCheckables = new ArrayList<>();
    private int mCheckedId = View.NO_ID;
    private boolean mNestedCheckablesEnabled;
    private boolean mProtectFromCheckedChange;
    private OnItemCheckedChangeListener mOnItemCheckedChangeListener;

    private final OnCheckedChangeCheckableGroupListener mChildListener = new OnCheckedChangeCheckableGroupListener() {
        @Override
        public void onCheckedChanged(Checkable checkable, boolean isChecked) {
            if (mProtectFromCheckedChange) {
                return;
            }
            final int id = ((View) checkable).getId();
            if (isChecked) {
                mProtectFromCheckedChange = true;
                for (Checkable other : mCheckables) {
                    if (other != checkable && other.isChecked()) {
                        other.setChecked(false);
                    }
                }
                mProtectFromCheckedChange = false;
                setCheckedId(id);
            } else if (id == mCheckedId) {
                setCheckedId(View.NO_ID);
            }
        }
    };

    public CheckablesGroup(Context context) {
        super(context);
        init();
    }

    public CheckablesGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CheckablesGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                collectCheckables();
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                collectCheckables();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        collectCheckables();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Nested checkables may have been added to wrappers after those joined the group.
        collectCheckables();
    }

    /**
     * When enabled, checkables inside child view groups belong to the group too.
     */
    public void setNestedCheckablesEnabled(boolean nestedCheckablesEnabled) {
        mNestedCheckablesEnabled = nestedCheckablesEnabled;
        collectCheckables();
    }

    public void setOnItemCheckedChangeListener(OnItemCheckedChangeListener onItemCheckedChangeListener) {
        mOnItemCheckedChangeListener = onItemCheckedChangeListener;
    }

    /**
     * Checks the checkable with the given id, unchecking the others; -1 unchecks all.
     */
    public void check(int id) {
        if (id != View.NO_ID && id == mCheckedId) {
            return;
        }
        collectCheckables();
        if (id == View.NO_ID) {
            mProtectFromCheckedChange = true;
            for (Checkable checkable : mCheckables) {
                checkable.setChecked(false);
            }
            mProtectFromCheckedChange = false;
            setCheckedId(View.NO_ID);
            return;
        }
        for (Checkable checkable : mCheckables) {
            if (((View) checkable).getId() == id) {
                checkable.setChecked(true);
                // A checkable that does not report to its group is handled here.
                mChildListener.onCheckedChanged(checkable, true);
                return;
            }
        }
    }

    /**
     * Id of the checked view, or -1 when none is checked.
     */
    public int getCheckedId() {
        return mCheckedId;
    }

    public List<Checkable> getCheckables() {
        collectCheckables();
        return Collections.unmodifiableList(new ArrayList<>(mCheckables));
    }

    public Checkable getCheckableAt(int index) {
        collectCheckables();
        return mCheckables.get(index);
    }

    public int getCheckableCount() {
        collectCheckables();
        return mCheckables.size();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (Checkable checkable : mCheckables) {
            ((View) checkable).setEnabled(enabled);
        }
    }

    private void setCheckedId(int id) {
        if (mCheckedId == id) {
            return;
        }
        mCheckedId = id;
        if (mOnItemCheckedChangeListener != null) {
            mOnItemCheckedChangeListener.onCheckedChanged(this, id);
        }
    }

    private void collectCheckables() {
        final List<Checkable> found = new ArrayList<>();
        findCheckables(this, found);
        boolean checkedRemoved = false;
        for (Checkable checkable : mCheckables) {
            if (!found.contains(checkable)) {
                checkable.setOnCheckedChangeGroupListener(null);
                if (((View) checkable).getId() == mCheckedId) {
                    checkedRemoved = true;
                }
            }
        }
        mCheckables.clear();
        mCheckables.addAll(found);
        if (checkedRemoved) {
            setCheckedId(View.NO_ID);
        }
        for (Checkable checkable : mCheckables) {
            checkable.setOnCheckedChangeGroupListener(mChildListener);
            // A view checked before it joined (for example from its layout) becomes the checked one.
            if (checkable.isChecked() && mCheckedId == View.NO_ID) {
                mChildListener.onCheckedChanged(checkable, true);
            }
        }
    }

    private void findCheckables(ViewGroup group, List<Checkable> found) {
        final int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = group.getChildAt(i);
            if (child instanceof Checkable) {
                found.add((Checkable) child);
            } else if (mNestedCheckablesEnabled && child instanceof ViewGroup) {
                findCheckables((ViewGroup) child, found);
            }
        }
    }
}
