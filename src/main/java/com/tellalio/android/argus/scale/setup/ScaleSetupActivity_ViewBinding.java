/*
 * Binds the setup activity's views by id and wires the learn-more and skip clicks to its methods,
 * keeping the clicked views so unbind can remove their listeners and clear the fields.
 */
package com.tellalio.android.argus.scale.setup;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class ScaleSetupActivity_ViewBinding implements Unbinder {
  private ScaleSetupActivity target;

  private View learnMoreClickView;

  private View skipClickView;

  public ScaleSetupActivity_ViewBinding(ScaleSetupActivity target) {
    // With no explicit root, views are looked up under the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public ScaleSetupActivity_ViewBinding(final ScaleSetupActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails at bind time if an id is absent from the layout or has the
    // wrong type, rather than leaving a null field.
    target.bluetoothCheckmark = Utils.findRequiredViewAsType(source, R.id.scale_setup_bluetooth_checkmark, "field 'bluetoothCheckmark'", CenteredCustomFontView.class);
    target.locationCheckmark = Utils.findRequiredViewAsType(source, R.id.scale_setup_location_checkmark, "field 'locationCheckmark'", CenteredCustomFontView.class);
    target.scaleSetupButton = Utils.findRequiredViewAsType(source, R.id.scale_setup_button, "field 'scaleSetupButton'", Button.class);
    view = Utils.findRequiredView(source, R.id.scale_setup_learn_more, "field 'learnMore' and method 'onLearnMore'");
    target.learnMore = view;
    learnMoreClickView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so one tap calls
    // onLearnMore once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLearnMore();
      }
    });
    target.closeButton = Utils.findRequiredViewAsType(source, R.id.scale_setup_close_button, "field 'closeButton'", CenteredCustomFontView.class);
    // The skip view has no field on the activity; it is kept here only so its listener can be
    // removed in unbind.
    view = Utils.findRequiredView(source, R.id.scale_setup_button_skip, "method 'onSkip'");
    skipClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkip();
      }
    });
  }

  @Override
  public void unbind() {
    ScaleSetupActivity target = this.target;
    // Clearing target first makes a second unbind fail with this exception instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bluetoothCheckmark = null;
    target.locationCheckmark = null;
    target.scaleSetupButton = null;
    target.learnMore = null;
    target.closeButton = null;

    learnMoreClickView.setOnClickListener(null);
    learnMoreClickView = null;
    skipClickView.setOnClickListener(null);
    skipClickView = null;
  }
}
