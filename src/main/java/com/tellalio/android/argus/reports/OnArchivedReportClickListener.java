package com.tellalio.android.argus.reports;

import com.tellalio.android.argus.api.model.ReportData;

/**
 * Called when a row of the archived reports list is tapped.
 */
public interface OnArchivedReportClickListener {
    void onClick(ReportData report);
}
