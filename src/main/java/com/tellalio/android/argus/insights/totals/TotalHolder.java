/*
 * Caches the caption, value and separator views of one totals row, looked up once when the holder
 * is created, so that binding a row only sets text and separator visibility.
 */
package com.tellalio.android.argus.insights.totals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;

public class TotalHolder extends RecyclerView.ViewHolder {
    private final TextView caption;
    private final TextView value;
    private final View separator;


    public TotalHolder(View view) {
        super(view);
        caption = view.findViewById(R.id.txt_caption);
        value = view.findViewById(R.id.txt_total_value);
        separator = view.findViewById(com.cyvoria.glucosebuddyfree.R.id.separator);
    }

    public void setCaption(String caption) {
        this.caption.setText(caption);
    }

    public void setValue(String value) {
        this.value.setText(value);
    }


    /**
     * GONE rather than INVISIBLE removes the separator from layout, so a row without one takes no
     * space for it.
     */
    public void setSeparatorVisibility(boolean visible) {
        separator.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
