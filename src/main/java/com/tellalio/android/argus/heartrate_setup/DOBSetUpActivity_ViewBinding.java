/*
 * Binds the date-of-birth screen's views into its annotated fields by resource id, which
 * ButterKnife.bind(this) in DOBSetUpActivity relies on. Each lookup is required, so a view that is
 * missing from the layout or has another type makes binding fail. unbind releases the references
 * once; a second call throws.
 */
package com.tellalio.android.argus.heartrate_setup;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public class DOBSetUpActivity_ViewBinding implements Unbinder {
  private DOBSetUpActivity target;

  public DOBSetUpActivity_ViewBinding(DOBSetUpActivity target) {
    // The one-argument form searches the whole window through its decor view.
    this(target, target.getWindow().getDecorView());
  }

  public DOBSetUpActivity_ViewBinding(DOBSetUpActivity target, View source) {
    this.target = target;

    // The quoted field name is used in the error text when that lookup fails.
    target.dateOfBirth = Utils.findRequiredViewAsType(source, R.id.dob, "field 'dateOfBirth'", EditText.class);
    target.nextBtn = Utils.findRequiredViewAsType(source, com.cyvoria.glucosebuddyfree.R.id.nextbtn, "field 'nextBtn'", XMLTypefaceTextView.class);
    target.skipBtn = Utils.findRequiredViewAsType(source, com.cyvoria.glucosebuddyfree.R.id.skip, "field 'skipBtn'", TextView.class);
    target.nextBtnView = Utils.findRequiredViewAsType(source, com.cyvoria.glucosebuddyfree.R.id.nextBtnView, "field 'nextBtnView'", LinearLayout.class);
    target.arrow = Utils.findRequiredViewAsType(source, com.cyvoria.glucosebuddyfree.R.id.toolbar_back_arrow, "field 'arrow'", CenteredCustomFontView.class);
  }

  @Override
  public void unbind() {
    DOBSetUpActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The stored target is cleared before the fields, so any later unbind reaches the check above
    // and throws.
    this.target = null;

    target.dateOfBirth = null;
    target.nextBtn = null;
    target.skipBtn = null;
    target.nextBtnView = null;
    target.arrow = null;
  }
}
