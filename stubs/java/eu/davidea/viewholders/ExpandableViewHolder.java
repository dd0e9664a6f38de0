// Stand-in for FlexibleAdapter written for this app: only the members the app calls.
package eu.davidea.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * Holder of a row that may expand: the adapter handles its clicks, and expands or collapses the row
 * on a click as these two answers allow.
 */
public class ExpandableViewHolder extends RecyclerView.ViewHolder {
    public ExpandableViewHolder(View view, FlexibleAdapter adapter) {
        super(view);
    }

    public boolean isViewExpandableOnClick() {
        return true;
    }

    public boolean isViewCollapsibleOnClick() {
        return true;
    }
}
