package com.tellalio.android.argus.reports;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ReportData;
import com.tellalio.android.argus.utils.TintDrawableHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Adapter for ArchivedReportsCollection to display list of Archived reports.
 */
public final class ArchivedReportsAdapter extends RecyclerView.Adapter<ArchivedReportHolder>
    implements ArchivedReportsCollection.DataChangedListener {

    /**
     * ID of layout file which displays ArchivedReportHolder.
     */
    private static final int ITEM_LAYOUT_ID = R.layout.archived_report_item;

    /**
     * Pattern by which month couple with year is constructed.
     * It is used to format report's month date by ArchviedReportHolder.
     */
    private static final String MONTH_DATE_FORMAT = "MMM yyyy";

    /**
     * Date formatter to format report's month date by ArchviedReportHolder.
     */
    private final SimpleDateFormat monthDateFormat =
            new SimpleDateFormat(MONTH_DATE_FORMAT, Locale.getDefault());

    /**
     * Date format to format report's order date.
     */
    private final SimpleDateFormat createdDateFormat;

    /**
     * Collection to display.
     */
    private final ArchivedReportsCollection mArchivedReports;

    /**
     * Adapter has own instance of DrawableHelper to change color of arrow.
     */
    private final TintDrawableHelper mTintDrawableHelper;

    /**
     * Defines if items are supposed to be clickable.
     */
    private boolean mClickItemsEnabled = true;

    /**
     * Item click listeners.
     */
    private final OnArchivedReportClickListener mItemClickListener;

    /**
     * Creates an object with activity context and dedicated archived reports collection.
     * @param context Context to use.
     * @param archivedReports Collection to get report from.
     * @param itemClickListener A listener which tracks item clicks.
     */
    public ArchivedReportsAdapter(Context context, ArchivedReportsCollection archivedReports,
                                  OnArchivedReportClickListener itemClickListener) {
        // archivedReports must not be null. Binding and getItemCount() call it without a check.
        mArchivedReports = archivedReports;
        mTintDrawableHelper = new TintDrawableHelper(context);
        mItemClickListener = itemClickListener;

        // The pattern is built once from the locale at construction time. A later locale change
        // shows only in a new adapter.
        createdDateFormat = getCreatedDateFormat();
    }

    @Override
    public ArchivedReportHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing the parent
        // still applies its layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                ITEM_LAYOUT_ID, parent, false);
        return new ArchivedReportHolder(view);
    }

    @Override
    public void onBindViewHolder(ArchivedReportHolder holder, int position) {
        final ReportData archivedReport = mArchivedReports.get(position);

        // getCreated() and getFrom() are epoch milliseconds, wrapped in a Date for formatting.
        String createdDate = createdDateFormat.format(new Date(archivedReport.getCreated()));
        String month = monthDateFormat.format(new Date(archivedReport.getFrom()));

        holder.setOrderDate(createdDate);
        holder.setReportMonth(month);
        holder.drawArrow(mTintDrawableHelper);
        // Each bind installs a new listener bound to this row's report. Disabled clicks are
        // filtered in onClick(), so toggling them needs no rebind.
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArchivedReportsAdapter.this.onClick(archivedReport);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mArchivedReports.size();
    }

    /**
     * Indicates whether list item can be reacted on click or not.
     *
     * @param clickItemsEnabled Indicates if list item is clickable.
     */
    public void setClickItemsEnabled(boolean clickItemsEnabled) {
        mClickItemsEnabled = clickItemsEnabled;
    }

    @Override
    public void onDataChanged() {
        // The collection does not report which positions changed, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    /**
     * A click is ignored while clicks are disabled or when no listener was given.
     */
    private void onClick(ReportData report) {
        if (mClickItemsEnabled && mItemClickListener != null) {
            mItemClickListener.onClick(report);
        }
    }

    /**
     * Gets date format to format order date on view.
     * Joins the locale's short date pattern and short time pattern.
     *
     * @return SimpleDateFormat of created date format.
     */
    private SimpleDateFormat getCreatedDateFormat() {
        // The casts assume the factories return SimpleDateFormat, because toPattern() is needed to
        // join the two patterns.
        SimpleDateFormat pureDateFormat = (SimpleDateFormat) SimpleDateFormat.getDateInstance(
                DateFormat.SHORT, Locale.getDefault());
        SimpleDateFormat pureTimeFormat = (SimpleDateFormat) SimpleDateFormat.getTimeInstance(
                DateFormat.SHORT, Locale.getDefault());
        // Example: short patterns "M/d/yy" and "h:mm a" become "M/d/yy h:mm a".
        String pattern = String.format("%s %s",
                pureDateFormat.toPattern(), pureTimeFormat.toPattern());
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

}
