// Stand-in for FlexibleAdapter written for this app: only the members the app calls.
package eu.davidea.flexibleadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.items.AbstractExpandableItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows a list of rows, each inflating its own layout; an expanded row's sub rows are shown right
 * after it. Clicks go to the item click listener, then expand or collapse an expandable row.
 */
public class FlexibleAdapter<T extends IFlexible> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        /** True marks the click as handled. */
        boolean onItemClick(View view, int position);
    }

    private final List<T> items = new ArrayList<>();
    private OnItemClickListener itemClickListener;

    public FlexibleAdapter(@Nullable List<T> items) {
        if (items != null) this.items.addAll(withShownSubItems(items));
    }

    /** Registers a listener of the kinds this adapter knows (OnItemClickListener). */
    public FlexibleAdapter<T> addListener(Object listener) {
        if (listener instanceof OnItemClickListener) itemClickListener = (OnItemClickListener) listener;
        return this;
    }

    public void clear() {
        int count = items.size();
        items.clear();
        notifyItemRangeRemoved(0, count);
    }

    /** Inserts the items (and the sub items of expanded ones) at the position. */
    public boolean addItems(int position, List<T> newItems) {
        List<T> shown = withShownSubItems(newItems);
        position = Math.max(0, Math.min(position, items.size()));
        items.addAll(position, shown);
        notifyItemRangeInserted(position, shown.size());
        return !shown.isEmpty();
    }

    @SuppressWarnings("unchecked")
    private List<T> withShownSubItems(List<T> list) {
        List<T> out = new ArrayList<>();
        for (T item : list) {
            out.add(item);
            if (item instanceof AbstractExpandableItem && ((AbstractExpandableItem<?, ?>) item).isExpanded()) {
                out.addAll(((AbstractExpandableItem<?, T>) item).getSubItems());
            }
        }
        return out;
    }

    /** Null outside the list. */
    @Nullable
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** -1 when the item is not shown. */
    public int getGlobalPositionOf(IFlexible item) {
        return item == null ? -1 : items.indexOf(item);
    }

    /** The expandable row whose sub items hold the row at the position, or null. */
    @Nullable
    public AbstractExpandableItem getExpandableOf(int position) {
        T child = getItem(position);
        for (int i = position - 1; child != null && i >= 0; i--) {
            T item = items.get(i);
            if (item instanceof AbstractExpandableItem && ((AbstractExpandableItem<?, ?>) item).getSubItems().contains(child)) {
                return (AbstractExpandableItem) item;
            }
        }
        return null;
    }

    /** Shows the sub items of the expandable row at the position; returns how many were added. */
    @SuppressWarnings("unchecked")
    public int expand(int position, boolean notifyParentChange) {
        T item = getItem(position);
        if (!(item instanceof AbstractExpandableItem) || ((AbstractExpandableItem<?, ?>) item).isExpanded()) return 0;
        AbstractExpandableItem<?, T> parent = (AbstractExpandableItem<?, T>) item;
        parent.setExpanded(true);
        items.addAll(position + 1, parent.getSubItems());
        if (notifyParentChange) notifyItemChanged(position);
        notifyItemRangeInserted(position + 1, parent.getSubItems().size());
        return parent.getSubItems().size();
    }

    /** Hides the sub items of the expanded row at the position; returns how many were removed. */
    public int collapse(int position, boolean notifyParentChange) {
        T item = getItem(position);
        if (!(item instanceof AbstractExpandableItem) || !((AbstractExpandableItem<?, ?>) item).isExpanded()) return 0;
        AbstractExpandableItem<?, ?> parent = (AbstractExpandableItem<?, ?>) item;
        int count = 0;
        while (position + 1 + count < items.size() && parent.getSubItems().contains(items.get(position + 1 + count))) count++;
        items.subList(position + 1, position + 1 + count).clear();
        parent.setExpanded(false);
        if (notifyParentChange) notifyItemChanged(position);
        notifyItemRangeRemoved(position + 1, count);
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getLayoutRes();
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        T item = null;
        for (T candidate : items) {
            if (candidate.getLayoutRes() == viewType) {
                item = candidate;
                break;
            }
        }
        if (item == null) throw new IllegalStateException("No item has the layout " + viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        RecyclerView.ViewHolder holder = item.createViewHolder(view, (FlexibleAdapter) this);
        holder.itemView.setOnClickListener(v -> onRowClick(holder, v));
        return holder;
    }

    private void onRowClick(RecyclerView.ViewHolder holder, View view) {
        int position = holder.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return;
        if (itemClickListener != null) itemClickListener.onItemClick(view, position);
        T item = getItem(position);
        if (holder instanceof ExpandableViewHolder && item instanceof AbstractExpandableItem) {
            ExpandableViewHolder expandable = (ExpandableViewHolder) holder;
            if (((AbstractExpandableItem<?, ?>) item).isExpanded()) {
                if (expandable.isViewCollapsibleOnClick()) collapse(position, true);
            } else if (expandable.isViewExpandableOnClick()) {
                expand(position, true);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        items.get(position).bindViewHolder((FlexibleAdapter) this, holder, position, payloads);
    }
}
