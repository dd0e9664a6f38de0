/*
 * Binds UploadDatabaseActivity's progress, retry and skip views. The constructor looks up each
 * required view by id in source and assigns it to the target's field. unbind() nulls those fields
 * and drops the target, so it may be called only once.
 */
package com.tellalio.android.argus.migration;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class UploadDatabaseActivity_ViewBinding<T extends UploadDatabaseActivity> implements Unbinder {
  protected T target;

  @UiThread
  public UploadDatabaseActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.progress = Utils.findRequiredView(source, R.id.materialProgressBar, "field 'progress'");
    target.retryButton = Utils.findRequiredView(source, R.id.retry_button, "field 'retryButton'");
    target.skipButton = Utils.findRequiredView(source, R.id.skip_button, "field 'skipButton'");
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.progress = null;
    target.retryButton = null;
    target.skipButton = null;

    this.target = null;
  }
}
