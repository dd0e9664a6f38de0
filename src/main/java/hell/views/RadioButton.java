package hell.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import hell.layouts.CheckablesGroup;

/**
 * A radio button that a {@link CheckablesGroup} can hold: each change of its checked state is
 * reported to its own listener and to its group.
 */
public class RadioButton extends AppCompatRadioButton implements Checkable {

    // Qualified: CompoundButton.OnCheckedChangeListener would shadow the hell.views one here.
    private hell.views.OnCheckedChangeListener mOnCheckedChangeListener;
    private CheckablesGroup.OnCheckedChangeCheckableGroupListener mOnCheckedChangeGroupListener;
    private boolean mBroadcasting;

    public RadioButton(Context context) {
        super(context);
    }

    public RadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setChecked(boolean checked) {
        final boolean changed = checked != isChecked();
        super.setChecked(checked);
        // Listeners are not told of changes they cause themselves.
        if (!changed || mBroadcasting) {
            return;
        }
        mBroadcasting = true;
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChange(this, checked);
        }
        if (mOnCheckedChangeGroupListener != null) {
            mOnCheckedChangeGroupListener.onCheckedChanged(this, checked);
        }
        mBroadcasting = false;
    }

    @Override
    public void setOnCheckedChangeListener(hell.views.OnCheckedChangeListener onCheckedChangeListener) {
        mOnCheckedChangeListener = onCheckedChangeListener;
    }

    @Override
    public void setOnCheckedChangeGroupListener(CheckablesGroup.OnCheckedChangeCheckableGroupListener onCheckedChangeGroupListener) {
        mOnCheckedChangeGroupListener = onCheckedChangeGroupListener;
    }
}
