// Stand-in for FlexibleAdapter written for this app: only the members the app calls.
package eu.davidea.flexibleadapter.items;

import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.ArrayList;
import java.util.List;

/** A row owning sub rows, which the adapter shows right below it while it is expanded. */
public abstract class AbstractExpandableItem<VH extends ExpandableViewHolder, S extends IFlexible>
        implements IFlexible<VH> {
    private boolean expanded;
    private final List<S> subItems = new ArrayList<>();

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public List<S> getSubItems() {
        return subItems;
    }

    public void addSubItems(int position, List<S> items) {
        subItems.addAll(Math.max(0, Math.min(position, subItems.size())), items);
    }
}
