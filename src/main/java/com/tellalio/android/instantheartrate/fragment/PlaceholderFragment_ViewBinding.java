/*
 * Connects each bound view field of a PlaceholderFragment to its view in the inflated layout, and
 * clears those fields again. The constructor looks up every id in the source view and casts it to
 * the field's type. findRequiredViewAsType throws if an id is missing or the view has a different
 * type, so the layout must contain all of these views. unbind sets every field and the stored
 * target to null, and throws IllegalStateException if called a second time.
 */
package com.tellalio.android.instantheartrate.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class PlaceholderFragment_ViewBinding implements Unbinder {
  /**
   * Non-null while the bindings are live. unbind uses null as its "already cleared" marker.
   */
  private PlaceholderFragment target;

  public PlaceholderFragment_ViewBinding(PlaceholderFragment target, View source) {
    this.target = target;

    // The quoted field name is used only in the error message when the view is missing or has the
    // wrong type.
    target.subTitle = Utils.findRequiredViewAsType(source, R.id.headersSubTitle, "field 'subTitle'", TextView.class);
    // This id comes from a different generated R class than the others, matching the annotation on
    // the field.
    target.title = Utils.findRequiredViewAsType(source, com.cyvoria.glucosebuddyfree.R.id.headerTitle, "field 'title'", TextView.class);
    target.monthText = Utils.findRequiredViewAsType(source, R.id.monthtext, "field 'monthText'", TextView.class);
    target.monthText2 = Utils.findRequiredViewAsType(source, R.id.monthtext2, "field 'monthText2'", TextView.class);
    target.yearText = Utils.findRequiredViewAsType(source, R.id.yeartext, "field 'yearText'", TextView.class);
    target.yearText2 = Utils.findRequiredViewAsType(source, R.id.yeartext2, "field 'yearText2'", TextView.class);
    target.bannerText = Utils.findRequiredViewAsType(source, R.id.banner, "field 'bannerText'", TextView.class);
    target.headerImage = Utils.findRequiredViewAsType(source, R.id.header_image, "field 'headerImage'", ImageView.class);
    target.discountText = Utils.findRequiredViewAsType(source, R.id.discountext, "field 'discountText'", CenteredCustomFontView.class);
    target.discounValue = Utils.findRequiredViewAsType(source, R.id.discounValue, "field 'discounValue'", CenteredCustomFontView.class);
    target.discountView = Utils.findRequiredViewAsType(source, R.id.discountImg, "field 'discountView'", FrameLayout.class);
    target.yearlyDiscount = Utils.findRequiredViewAsType(source, R.id.yearlyDiscount, "field 'yearlyDiscount'", FrameLayout.class);
    target.bottomView = Utils.findRequiredViewAsType(source, R.id.bottomView, "field 'bottomView'", LinearLayout.class);
    target.rowLayout = Utils.findRequiredViewAsType(source, R.id.rowLayout, "field 'rowLayout'", LinearLayout.class);
    target.multitabView = Utils.findRequiredViewAsType(source, R.id.multitabView, "field 'multitabView'", LinearLayout.class);
    target.premiumBtnMonthly = Utils.findRequiredViewAsType(source, R.id.premiumbtnMonthly, "field 'premiumBtnMonthly'", LinearLayout.class);
    target.premiumbtnYearly = Utils.findRequiredViewAsType(source, R.id.premiumbtnYearly, "field 'premiumbtnYearly'", LinearLayout.class);
    target.learnPremium = Utils.findRequiredViewAsType(source, com.cyvoria.glucosebuddyfree.R.id.learnPremium, "field 'learnPremium'", Button.class);
  }

  @Override
  public void unbind() {
    PlaceholderFragment target = this.target;
    // Clears target before the fields so that a second unbind call fails here instead of touching
    // the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.subTitle = null;
    target.title = null;
    target.monthText = null;
    target.monthText2 = null;
    target.yearText = null;
    target.yearText2 = null;
    target.bannerText = null;
    target.headerImage = null;
    target.discountText = null;
    target.discounValue = null;
    target.discountView = null;
    target.yearlyDiscount = null;
    target.bottomView = null;
    target.rowLayout = null;
    target.multitabView = null;
    target.premiumBtnMonthly = null;
    target.premiumbtnYearly = null;
    target.learnPremium = null;
  }
}
