/*
 * Looks up the eight views that DiabetesTypeActivity annotates, seven type rows and a background
 * image, from a root view and stores them in the activity's fields; unbind resets them to null.
 * The binder holds the activity until unbind and permits a single unbind.
 */
package com.tellalio.android.argus.onboarding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class DiabetesTypeActivity_ViewBinding implements Unbinder {
  private DiabetesTypeActivity target;

  public DiabetesTypeActivity_ViewBinding(DiabetesTypeActivity target) {
    // The single-argument form takes the window's decor view as root, so the content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  public DiabetesTypeActivity_ViewBinding(DiabetesTypeActivity target, View source) {
    this.target = target;

    // Row ids resolve through com.tellalio.android.argus.R and the background through
    // com.cyvoria.glucosebuddyfree.R. Each lookup throws, naming the field, if the view is
    // absent or has the wrong type.
    target.type1Layout = Utils.findRequiredViewAsType(source, R.id.type1Layout, "field 'type1Layout'", LinearLayout.class);
    target.type2Layout = Utils.findRequiredViewAsType(source, R.id.type2Layout, "field 'type2Layout'", LinearLayout.class);
    target.preDiabetesLayout = Utils.findRequiredViewAsType(source, R.id.preDiabetesLayout, "field 'preDiabetesLayout'", LinearLayout.class);
    target.ladaLayout = Utils.findRequiredViewAsType(source, R.id.ladaLayout, "field 'ladaLayout'", LinearLayout.class);
    target.modyLayout = Utils.findRequiredViewAsType(source, R.id.modyLayout, "field 'modyLayout'", LinearLayout.class);
    target.gestationalLayout = Utils.findRequiredViewAsType(source, R.id.gestationalLayout, "field 'gestationalLayout'", LinearLayout.class);
    target.otherLayout = Utils.findRequiredViewAsType(source, R.id.otherLayout, "field 'otherLayout'", LinearLayout.class);
    target.backgroundImage = Utils.findRequiredViewAsType(source, com.cyvoria.glucosebuddyfree.R.id.image_background, "field 'backgroundImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    DiabetesTypeActivity target = this.target;
    // Unbinding twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity's row and image fields are null, so code that touches them must not
    // run after unbind.
    target.type1Layout = null;
    target.type2Layout = null;
    target.preDiabetesLayout = null;
    target.ladaLayout = null;
    target.modyLayout = null;
    target.gestationalLayout = null;
    target.otherLayout = null;
    target.backgroundImage = null;
  }
}
