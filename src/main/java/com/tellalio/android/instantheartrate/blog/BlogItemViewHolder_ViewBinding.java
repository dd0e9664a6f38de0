/*
 * Assigns the four article cell views of a BlogItemViewHolder from the inflated cell and sets them
 * back to null on unbind, which can happen only once per binding.
 */
package com.tellalio.android.instantheartrate.blog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class BlogItemViewHolder_ViewBinding implements Unbinder {
  private BlogItemViewHolder target;

  public BlogItemViewHolder_ViewBinding(BlogItemViewHolder target, View source) {
    this.target = target;

    // The ImageView and TextView lookups are cast to those types. A missing id stops binding with
    // the quoted field name.
    target.articleImage = Utils.findRequiredViewAsType(source, R.id.item_blog_cell_photo, "field 'articleImage'", ImageView.class);
    target.articleTitle = Utils.findRequiredViewAsType(source, R.id.item_bloc_cell_text, "field 'articleTitle'", TextView.class);
    target.root = Utils.findRequiredView(source, R.id.item_blog_cell_root, "field 'root'");
    target.premium = Utils.findRequiredView(source, R.id.item_blog_cell_premium_crown, "field 'premium'");
  }

  @Override
  public void unbind() {
    BlogItemViewHolder target = this.target;
    // A second unbind throws because the target was cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.articleImage = null;
    target.articleTitle = null;
    target.root = null;
    target.premium = null;
  }
}
