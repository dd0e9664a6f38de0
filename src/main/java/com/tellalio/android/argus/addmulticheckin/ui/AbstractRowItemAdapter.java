/*
 * Base RecyclerView adapter that shows a list of items in rows inflated from one shared layout.
 * Subclasses decide through bindItem how each item fills its RowViewHolder. When a click consumer
 * is given, tapping a row passes the item at that position to it.
 */
package com.tellalio.android.argus.addmulticheckin.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.Consumer;

import java.util.List;

public abstract class AbstractRowItemAdapter<T> extends RecyclerView.Adapter<RowViewHolder> {

    /**
     * Kept as the caller's own list, so changes to it show up on the next bind or count.
     */
    protected final List<T> items;
    protected final Context context;
    protected final Consumer<T> onItemClickListener;

    public AbstractRowItemAdapter(List<T> items, Context context, Consumer<T> onItemClickListener) {
        this.items = items;
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, int position) {
        bindItem(holder, items.get(position));
        // With a null consumer no listener is set here, so a recycled row keeps whatever click
        // listener an earlier bind gave it.
        if (onItemClickListener != null) {
            holder.view.setOnClickListener((ignore) -> onItemClickListener.consume(items.get(position)));
        }
    }

    protected abstract void bindItem(RowViewHolder holder, T item);

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_checkin_form_old,
                parent, false);
        return new RowViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
