/*
 * Butter Knife binding for GlucoseContinuousGraphFragment: the constructor finds the value preview
 * and scrub label inside source and stores them in the fragment's fields, and findRequiredView
 * throws when an id is missing from the layout. unbind nulls those fields and drops the fragment
 * reference.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public final class GlucoseContinuousGraphFragment_ViewBinding implements Unbinder {
  private GlucoseContinuousGraphFragment target;

  public GlucoseContinuousGraphFragment_ViewBinding(GlucoseContinuousGraphFragment target,
      View source) {
    this.target = target;

    target.valuePreview = Utils.findRequiredView(source, R.id.value_preview, "field 'valuePreview'");
    target.scrubLabel = Utils.findRequiredViewAsType(source, R.id.graph_details_label, "field 'scrubLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    GlucoseContinuousGraphFragment target = this.target;
    // unbind works once; a second call throws because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.valuePreview = null;
    target.scrubLabel = null;
  }
}
