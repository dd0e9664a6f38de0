package hell.views;

import hell.layouts.CheckablesGroup;

/**
 * A checkable view that reports its changes to a plain listener and to the CheckablesGroup that
 * holds it.
 */
public interface Checkable extends android.widget.Checkable {

    void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener);

    /**
     * Set by the CheckablesGroup that holds the view; the view calls it whenever its checked state
     * changes.
     */
    void setOnCheckedChangeGroupListener(CheckablesGroup.OnCheckedChangeCheckableGroupListener onCheckedChangeGroupListener);
}
