/*
 * Methods the presenter calls to reach the host context and to update the date text, load button
 * and spinner.
 */
package com.tellalio.android.argus.insights.totals;

import android.content.Context;

public interface TotalInsightsScreen {
    Context getActivity();

    void setIncludesDataSince(String dataSince);
    void setLoadButtonEnabled(boolean enabled);
    void setLoadButtonCaption(int captionId);
    void showSpinner(boolean show);
}
