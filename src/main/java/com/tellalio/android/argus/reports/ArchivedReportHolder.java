package com.tellalio.android.argus.reports;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.TintDrawableHelper;

/**
 * View holder for displaying info received by {@link ArchivedReportsAdapter}.
 */
public final class ArchivedReportHolder extends RecyclerView.ViewHolder {

    /**
     * Date when report ordered.
     */
    private final TextView orderDate;

    /**
     * Month when report is valid.
     */
    private final TextView reportMonth;

    /**
     * Arrow pointing to possible action.
     */
    private final ImageView arrow;

    /**
     * Constructor with itemView where to display data.
     * @param itemView View where to display data.
     */
    public ArchivedReportHolder(View itemView) {
        super(itemView);

        // The views are looked up once per holder, so binding a row does not search the layout
        // again.
        orderDate = itemView.findViewById(R.id.order_date);
        reportMonth = itemView.findViewById(R.id.report_month);
        arrow = itemView.findViewById(R.id.img_go_to);
    }

    /**
     * Sets order date, when from which report to be retrieved.
     * @param text Text to display as order date.
     */
    public void setOrderDate(String text) {
        // The text must not be null. Pass an empty string to clear the label.
        Asserts.assertNotNull("text", text);

        orderDate.setText(text);
    }

    /**
     * Sets month and year to label the report.
     * @param text Text to display as label.
     */
    public void setReportMonth(String text) {
        Asserts.assertNotNull("text", text);

        reportMonth.setText(text);
    }

    /**
     * The listener is attached to the whole row, not only the arrow.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }

    /**
     * Tints arrow image with colors taken from tintDrawableHelper.
     * @param tintDrawableHelper TintDrawableHelper from where to read colors.
     */
    public void drawArrow(TintDrawableHelper tintDrawableHelper) {
        Asserts.assertNotNull("tintDrawableHelper", tintDrawableHelper);

        // The drawable is fetched and set again on every call, so each bind applies the helper's
        // current tint.
        Drawable drawable = tintDrawableHelper.getControlDrawable(
                null, null, null, R.drawable.button_go_to_mtrl_am_alpha);
        arrow.setImageDrawable(drawable);
    }

}
