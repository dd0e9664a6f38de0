// Stand-in for zakariya stickyheaders written for this app: only the members the app calls.
package org.zakariya.stickyheaders;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter over sections of items. Each section with a header has two rows before
 * its items: the header and a ghost header, an empty row in the list flow that keeps the header's
 * place while StickyHeaderLayoutManager pins the header at the top. Footers are not laid out (no
 * section of the app has one).
 */
public abstract class SectioningAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static final int ITEM = 0;
    static final int HEADER = 1;
    static final int GHOST = 2;
    private static final int TYPES = 1000;

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class GhostHeaderViewHolder extends RecyclerView.ViewHolder {
        public GhostHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** Per row: kind, section, item index; rebuilt whenever RecyclerView asks for the count. */
    private int[] kinds = new int[0];
    private int[] sections = new int[0];
    private int[] itemIndexes = new int[0];

    public abstract int getNumberOfSections();

    public abstract int getNumberOfItemsInSection(int sectionIndex);

    public boolean doesSectionHaveHeader(int sectionIndex) {
        return false;
    }

    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    public int getSectionItemUserType(int sectionIndex, int itemIndex) {
        return 0;
    }

    public abstract ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType);

    public abstract HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType);

    /** The ghost's height is set to its header's by the layout manager. */
    public abstract GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent);

    public abstract void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemUserType);

    public abstract void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerUserType);

    /** Call after any change to the sections or their items. */
    public void notifyAllSectionsDataSetChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int sectionCount = getNumberOfSections();
        int rows = 0;
        for (int s = 0; s < sectionCount; s++) rows += (doesSectionHaveHeader(s) ? 2 : 0) + getNumberOfItemsInSection(s);
        kinds = new int[rows];
        sections = new int[rows];
        itemIndexes = new int[rows];
        int row = 0;
        for (int s = 0; s < sectionCount; s++) {
            if (doesSectionHaveHeader(s)) {
                sections[row] = s;
                kinds[row++] = HEADER;
                sections[row] = s;
                kinds[row++] = GHOST;
            }
            for (int i = 0, n = getNumberOfItemsInSection(s); i < n; i++) {
                sections[row] = s;
                itemIndexes[row] = i;
                kinds[row++] = ITEM;
            }
        }
        return rows;
    }

    int kindOf(int position) {
        return kinds[position];
    }

    int sectionOf(int position) {
        return sections[position];
    }

    @Override
    public int getItemViewType(int position) {
        int user = kinds[position] == ITEM ? getSectionItemUserType(sections[position], itemIndexes[position]) : 0;
        return kinds[position] * TYPES + user;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType / TYPES) {
            case HEADER:
                return onCreateHeaderViewHolder(parent, viewType % TYPES);
            case GHOST:
                return onCreateGhostHeaderViewHolder(parent);
            default:
                return onCreateItemViewHolder(parent, viewType % TYPES);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (kinds[position] == ITEM) {
            onBindItemViewHolder((ItemViewHolder) holder, sections[position], itemIndexes[position], holder.getItemViewType() % TYPES);
        } else if (kinds[position] == HEADER) {
            onBindHeaderViewHolder((HeaderViewHolder) holder, sections[position], 0);
        }
    }
}
