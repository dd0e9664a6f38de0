/*
 * Looks up the activity's arrow and list view by id beneath a source view and stores them in its
 * fields. unbind nulls both fields plus its own target, so a second unbind throws.
 */
package com.tellalio.android.sleeptime.activity;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

/**
 * Binds the activity's fields from its content view and clears them again on unbind.
 */
public class SleepTimeSoundscapesActivity_ViewBinding implements Unbinder {
  private SleepTimeSoundscapesActivity target;

  @UiThread
  public SleepTimeSoundscapesActivity_ViewBinding(SleepTimeSoundscapesActivity target) {
    // Searches from the window's decor view, so the content view must already be set or the
    // required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SleepTimeSoundscapesActivity_ViewBinding(SleepTimeSoundscapesActivity target, View source) {
    this.target = target;

    // The quoted text names the field in the error raised when the id is missing or the view has
    // another type.
    target.arrow = Utils.findRequiredViewAsType(source, R.id.activity_with_fragment_arrow, "field 'arrow'", CenteredCustomFontView.class);
    target.mListView = Utils.findRequiredViewAsType(source, com.cyvoria.glucosebuddyfree.R.id.listview, "field 'mListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SleepTimeSoundscapesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.arrow = null;
    target.mListView = null;
  }
}
