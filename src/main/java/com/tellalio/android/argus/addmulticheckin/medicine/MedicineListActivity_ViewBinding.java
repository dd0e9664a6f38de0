/*
 * Assigns the activity's four injected view fields by looking up required views of the expected
 * types under a root view, and clears them again on unbind. The one-argument constructor uses the
 * window's decor view as that root.
 */
package com.tellalio.android.argus.addmulticheckin.medicine;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.cyvoria.glucosebuddyfree.R;

public class MedicineListActivity_ViewBinding implements Unbinder {
  private MedicineListActivity target;

  public MedicineListActivity_ViewBinding(MedicineListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MedicineListActivity_ViewBinding(MedicineListActivity target, View source) {
    this.target = target;

    // A missing view, or one of the wrong type, makes the lookup fail during binding instead of
    // later when the field is used.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_select, "field 'mListView'", ListView.class);
    target.deletebtn = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.toolbar_delete, "field 'deletebtn'", CenteredCustomFontView.class);
    target.donebtn = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.toolbar_done, "field 'donebtn'", CenteredCustomFontView.class);
    target.separater = Utils.findRequiredViewAsType(source, com.tellalio.android.argus.R.id.separater, "field 'separater'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MedicineListActivity target = this.target;
    // A second unbind throws, since target is set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.deletebtn = null;
    target.donebtn = null;
    target.separater = null;
  }
}
