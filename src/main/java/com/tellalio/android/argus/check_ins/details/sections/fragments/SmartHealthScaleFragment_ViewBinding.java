/*
 * Connects SmartHealthScaleFragment's view fields to the views of an inflated layout. The
 * constructor looks up each view by id in source, checks its type and assigns it to the matching
 * fragment field. findRequiredViewAsType throws when a view is missing or of the wrong class,
 * naming the quoted field in the message. unbind nulls every field again and can be called only
 * once.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public class SmartHealthScaleFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind, so null means the bindings are gone.
   */
  private SmartHealthScaleFragment target;

  public SmartHealthScaleFragment_ViewBinding(SmartHealthScaleFragment target, View source) {
    this.target = target;

    // Each lookup fails fast, so the layout must contain all thirteen ids with these view types.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.fragment_scale_image, "field 'imageView'", ImageView.class);
    target.setupNow = Utils.findRequiredViewAsType(source, R.id.setupNow, "field 'setupNow'", AppCompatButton.class);
    target.infoIcon = Utils.findRequiredViewAsType(source, R.id.infoIcon, "field 'infoIcon'", CenteredCustomFontView.class);
    target.infoScaleIcon = Utils.findRequiredViewAsType(source, R.id.infoScaleIcon, "field 'infoScaleIcon'", CenteredCustomFontView.class);
    // This id comes from the com.cyvoria.glucosebuddyfree R class, not the argus one.
    target.mainView = Utils.findRequiredViewAsType(source, com.cyvoria.glucosebuddyfree.R.id.mainView, "field 'mainView'", LinearLayout.class);
    target.innerView = Utils.findRequiredViewAsType(source, R.id.innerView, "field 'innerView'", LinearLayout.class);
    target.scaleView = Utils.findRequiredViewAsType(source, R.id.scaleView, "field 'scaleView'", RelativeLayout.class);
    target.visceralFatValue = Utils.findRequiredViewAsType(source, R.id.visceralFatValue, "field 'visceralFatValue'", XMLTypefaceTextView.class);
    target.waterValue = Utils.findRequiredViewAsType(source, R.id.waterValue, "field 'waterValue'", XMLTypefaceTextView.class);
    target.boneMassValue = Utils.findRequiredViewAsType(source, R.id.boneMassValue, "field 'boneMassValue'", XMLTypefaceTextView.class);
    target.muscleMassValue = Utils.findRequiredViewAsType(source, R.id.muscleMassValue, "field 'muscleMassValue'", XMLTypefaceTextView.class);
    target.BMIValue = Utils.findRequiredViewAsType(source, R.id.BMIValue, "field 'BMIValue'", XMLTypefaceTextView.class);
    target.fatValue = Utils.findRequiredViewAsType(source, R.id.fatValue, "field 'fatValue'", XMLTypefaceTextView.class);
  }

  @Override
  public void unbind() {
    SmartHealthScaleFragment target = this.target;
    // A second unbind throws instead of silently clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the binder no longer refers to the fragment.
    this.target = null;

    // Nulling the fields releases the views so the fragment no longer refers to them after
    // unbinding.
    target.imageView = null;
    target.setupNow = null;
    target.infoIcon = null;
    target.infoScaleIcon = null;
    target.mainView = null;
    target.innerView = null;
    target.scaleView = null;
    target.visceralFatValue = null;
    target.waterValue = null;
    target.boneMassValue = null;
    target.muscleMassValue = null;
    target.BMIValue = null;
    target.fatValue = null;
  }
}
