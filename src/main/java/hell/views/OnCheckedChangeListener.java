/*
 * Called by a Checkable, such as RadioButton, when its checked state changes.
 */
package hell.views;

public interface OnCheckedChangeListener {

    void onCheckedChange(Checkable checkable, boolean isChecked);
}
