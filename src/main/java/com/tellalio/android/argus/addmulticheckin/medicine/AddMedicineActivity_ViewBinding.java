/*
 * Connects the @BindView fields of AddMedicineActivity to their views. The constructors look up
 * each id in a root view, check its type and assign the field, and unbind sets every field back to
 * null. The one-argument constructor uses the window's decor view as the root, so lookups cover
 * the whole window.
 */
package com.tellalio.android.argus.addmulticheckin.medicine;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class AddMedicineActivity_ViewBinding implements Unbinder {
    private AddMedicineActivity target;

    public AddMedicineActivity_ViewBinding(AddMedicineActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public AddMedicineActivity_ViewBinding(AddMedicineActivity target, View source) {
        this.target = target;

        // Each lookup is required: a missing id or a view of another type makes
        // findRequiredViewAsType throw, and the quoted field description goes into its message.
        target.radioUnits = Utils.findRequiredViewAsType(source, R.id.radio_button_units, "field 'radioUnits'", RadioButton.class);
        target.radioMg = Utils.findRequiredViewAsType(source, R.id.radio_button_mg, "field 'radioMg'", RadioButton.class);
        target.radioPills = Utils.findRequiredViewAsType(source, R.id.radio_button_pills, "field 'radioPills'", RadioButton.class);
        target.radioPuffs = Utils.findRequiredViewAsType(source, R.id.radio_button_puffs, "field 'radioPuffs'", RadioButton.class);
        target.radioSuppositories = Utils.findRequiredViewAsType(source, R.id.radio_button_suppositories, "field 'radioSuppositories'", RadioButton.class);
        target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroup'", RadioGroup.class);
        target.done = Utils.findRequiredViewAsType(source, R.id.toolbar_done, "field 'done'", CenteredCustomFontView.class);
        // Ids come from three R classes, matching the ones named in the activity's annotations.
        target.medicineName = Utils.findRequiredViewAsType(source, com.cyvoria.glucosebuddyfree.R.id.medicineName, "field 'medicineName'", EditText.class);
        target.title = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview, "field 'title'", TextView.class);
    }

    @Override
    public void unbind() {
        AddMedicineActivity target = this.target;
        // A second unbind throws, because the first call clears target. Clearing it before the
        // fields means the binding no longer holds the activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.radioUnits = null;
        target.radioMg = null;
        target.radioPills = null;
        target.radioPuffs = null;
        target.radioSuppositories = null;
        target.radioGroup = null;
        target.done = null;
        target.medicineName = null;
        target.title = null;
    }
}
