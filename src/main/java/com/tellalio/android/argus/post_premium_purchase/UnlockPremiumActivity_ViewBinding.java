/*
 * Connects the screen's fields to the views of its layout and later releases them. The
 * one-argument constructor searches the window's decor view, so it must run after the content view
 * is set. The two-argument constructor finds each of the fifteen views by id and casts it to the
 * field's type. A missing view or a wrong type makes the lookup throw. unbind nulls every field so
 * the views can be released, and it works only once.
 */
package com.tellalio.android.argus.post_premium_purchase;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class UnlockPremiumActivity_ViewBinding implements Unbinder {
  private UnlockPremiumActivity target;

  public UnlockPremiumActivity_ViewBinding(UnlockPremiumActivity target) {
    // Searching the decor view covers the whole window, including the layout set by
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public UnlockPremiumActivity_ViewBinding(UnlockPremiumActivity target, View source) {
    this.target = target;

    // The text passed with each lookup names the field in the error raised when that view is
    // missing.
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.listViewCardTwo = Utils.findRequiredViewAsType(source, R.id.listViewCardTwo, "field 'listViewCardTwo'", ListView.class);
    target.takemeToHR = Utils.findRequiredViewAsType(source, R.id.takemeToHR, "field 'takemeToHR'", TextView.class);
    target.enrollMealPlan = Utils.findRequiredViewAsType(source, R.id.enrollMealPlan, "field 'enrollMealPlan'", TextView.class);
    target.mCardOneTitle = Utils.findRequiredViewAsType(source, R.id.cardOneTitle, "field 'mCardOneTitle'", TextView.class);
    target.mCardTwoTitle = Utils.findRequiredViewAsType(source, R.id.cardTwoTitle, "field 'mCardTwoTitle'", TextView.class);
    target.premiumText = Utils.findRequiredViewAsType(source, com.cyvoria.glucosebuddyfree.R.id.premiumText, "field 'premiumText'", TextView.class);
    target.takemeToHRView = Utils.findRequiredViewAsType(source, R.id.takemeToHRView, "field 'takemeToHRView'", LinearLayout.class);
    target.enrollMealPlanView = Utils.findRequiredViewAsType(source, R.id.enrollMealPlanView, "field 'enrollMealPlanView'", LinearLayout.class);
    target.crownIcon = Utils.findRequiredViewAsType(source, R.id.crownIcon, "field 'crownIcon'", CenteredCustomFontView.class);
    target.tellalioIcon = Utils.findRequiredViewAsType(source, R.id.tellalioIcon, "field 'tellalioIcon'", CenteredCustomFontView.class);
    target.cardOneView = Utils.findRequiredViewAsType(source, R.id.cardOneView, "field 'cardOneView'", LinearLayout.class);
    target.cardTwoView = Utils.findRequiredViewAsType(source, R.id.cardTwoView, "field 'cardTwoView'", LinearLayout.class);
    target.headerView = Utils.findRequiredViewAsType(source, R.id.headerView, "field 'headerView'", RelativeLayout.class);
    target.mainView = Utils.findRequiredViewAsType(source, com.cyvoria.glucosebuddyfree.R.id.mainView, "field 'mainView'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    UnlockPremiumActivity target = this.target;
    // Calling unbind a second time throws, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.listViewCardTwo = null;
    target.takemeToHR = null;
    target.enrollMealPlan = null;
    target.mCardOneTitle = null;
    target.mCardTwoTitle = null;
    target.premiumText = null;
    target.takemeToHRView = null;
    target.enrollMealPlanView = null;
    target.crownIcon = null;
    target.tellalioIcon = null;
    target.cardOneView = null;
    target.cardTwoView = null;
    target.headerView = null;
    target.mainView = null;
  }
}
