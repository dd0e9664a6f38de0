/*
 * Holds the image, title, click root and premium crown views of one article cell, bound from the
 * inflated item layout, for BlogItemAdapter to fill in for each position.
 */
package com.tellalio.android.instantheartrate.blog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;

public class BlogItemViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.item_blog_cell_photo)
    public ImageView articleImage;
    @BindView(R.id.item_bloc_cell_text)
    public TextView articleTitle;
    @BindView(R.id.item_blog_cell_root)
    public View root;
    @BindView(R.id.item_blog_cell_premium_crown)
    public View premium;

    public BlogItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
