/*
 * Looks up the four BlogFragment views by id and assigns them to the fragment's fields, then sets
 * those fields back to null on unbind.
 */
package com.tellalio.android.instantheartrate.blog;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class BlogFragment_ViewBinding implements Unbinder {
  private BlogFragment target;

  public BlogFragment_ViewBinding(BlogFragment target, View source) {
    this.target = target;

    // Each required lookup fails with the quoted field description if the layout lacks that id.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_blog_rv_panel, "field 'recyclerView'", RecyclerView.class);
    target.showMoreButton = Utils.findRequiredView(source, R.id.fragment_blog_show_more, "field 'showMoreButton'");
    target.settings = Utils.findRequiredView(source, R.id.fragment_blog_setting, "field 'settings'");
    target.root = Utils.findRequiredView(source, R.id.fragment_blog_root, "field 'root'");
  }

  @Override
  public void unbind() {
    BlogFragment target = this.target;
    // The target is dropped on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.showMoreButton = null;
    target.settings = null;
    target.root = null;
  }
}
