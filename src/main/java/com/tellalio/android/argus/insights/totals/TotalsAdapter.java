/*
 * Binds a list of totals items to rows, one per item, taking the caption and formatted value from
 * each. The list is held by reference, so the presenter changes values in place and calls
 * notifyDataSetChanged to redraw.
 */
package com.tellalio.android.argus.insights.totals;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;

import java.util.List;

public class TotalsAdapter extends RecyclerView.Adapter<TotalHolder> {
    private List<TotalsItems.TotalsItem> types;

    public TotalsAdapter(List<TotalsItems.TotalsItem> types) {
        this.types = types;
    }

    @Override
    public TotalHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        View view = inflater.inflate(R.layout.fragments_total_element, viewGroup, false);
        return new TotalHolder(view);
    }

    @Override
    public void onBindViewHolder(TotalHolder totalHolder, int i) {
        TotalsItems.TotalsItem item = types.get(i);
        totalHolder.setCaption(item.caption);
        totalHolder.setValue(item.getFormattedValue());
        // Only the last row hides its separator; with two items, row 0 shows one and row 1 does
        // not.
        totalHolder.setSeparatorVisibility(i < getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

}
