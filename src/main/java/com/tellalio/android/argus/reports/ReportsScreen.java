/*
 * The view side of the reports tab as the presenter uses it. It supplies the context, settings
 * fragment, report list, empty caption and scroll view, shows the success and insight prompts, and
 * runs the presenter's delayed reload through postDelayed.
 */
package com.tellalio.android.argus.reports;

import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.settings.SettingsFragment;
import com.tellalio.android.argus.view.EdgeDetectingScrollView;

public interface ReportsScreen {
    Context getContext();
    SettingsFragment getSettingsFragment();

    RecyclerView getReportsList();
    TextView getNoArchivedReportsCaption();

    EdgeDetectingScrollView getMainScrollView();

    void showReportSuccessfullyRequested();

    void postDelayed(Runnable runnable, int delayMs);

   void showFreeInsightPrompt(boolean isTrackingApp);

    void showInsightsPrompt(String title, String message, boolean isOpenFreeInsightWebView);
}
