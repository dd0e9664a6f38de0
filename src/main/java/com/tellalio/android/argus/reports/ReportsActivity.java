/*
 * Hosts the insight reports screen as an activity and hands its behaviour to a ReportsPresenter
 * built from the intent extras. start() turns an activity type string into an App constant and a
 * timestamp into a MonthAndYear, and onCreate reads both back. The presenter is attached and set
 * up in onCreate, attached again in onResume and detached in onStop. The accessor methods expose
 * layout widgets for the presenter, which also asks this screen to show dialogs.
 */
package com.tellalio.android.argus.reports;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.ColorUtils;
import com.tellalio.android.argus.common.ToolbarActivity;
import com.tellalio.android.argus.permissions.DialogActivity;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.settings.MonthAndYear;
import com.tellalio.android.argus.settings.SettingsFragment;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.view.EdgeDetectingScrollView;

public class ReportsActivity extends ToolbarActivity implements ReportsScreen {

    private static final String LOG_TAG = ReportsActivity.class.getSimpleName();
    private static final String REPORT_TYPE_KEY = "report_type";
    private static final String PRESELECTED_TIME_KEY = "preselected_time_key";

    private ReportsPresenter mPresenter;

    /**
     * Opens the screen for the "glucosereport" type with the current time, so the current month is
     * preselected.
     */
    public static void startForGB(Context context) {
        start(context, "glucosereport", System.currentTimeMillis());
    }

    /**
     * Both arguments must be non-null. If no App constant matches the type, the error is logged
     * and nothing is launched, so the caller's only feedback is the log.
     */
    public static void start(Context context, String activityType, long preselectedDateTime) {
        Asserts.assertNotNull("context", context);
        Asserts.assertNotNull("activityType", activityType);

        MonthAndYear preselectedMonth = new MonthAndYear(preselectedDateTime);

        Intent intent = new Intent(context, ReportsActivity.class);
        App appForActivity = getAppForActivityType(activityType);
        if (appForActivity == null) {
            String message = String.format("Insight report screen requested for activity of type \"%s\", which is not recognized. Call ignored - screen not opened. Implementation error?", activityType);
            Log.e(LOG_TAG, message);
            return;
        }

        // Both values are Serializable, and onCreate reads them back under the same keys, casting
        // them to App and MonthAndYear.
        intent.putExtra(REPORT_TYPE_KEY, appForActivity);
        intent.putExtra(PRESELECTED_TIME_KEY, preselectedMonth);

        context.startActivity(intent);
    }

    /**
     * Returns the first App constant, in declaration order, whose expected check-in type equals
     * the string ignoring case, so "GlucoseReport" and "glucosereport" match the same type;
     * returns null when none matches.
     */
    private static App getAppForActivityType(String activityType) {
        for (App app : App.values()) {
            if (app.getExpectedCheckinType().equalsIgnoreCase(activityType)) {
                return app;
            }
        }

        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reports);
        setupActionBar(getString(R.string.insight_reports));
        toolbarTitleView.setTextColor(ContextCompat.getColor(this, R.color.toolbar_text_color));
        ColorUtils.setToolbarTextAndIconColors(toolbar, ContextCompat.getColor(this, R.color.toolbar_text_color));
        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.BLACK);

        // If the activity is started without going through start(), these extras are absent and
        // both values reach the presenter as null.
        App reportsContext = (App) getIntent().getSerializableExtra(REPORT_TYPE_KEY);
        MonthAndYear preselectedMonth = (MonthAndYear) getIntent().getSerializableExtra(PRESELECTED_TIME_KEY);

        mPresenter = new ReportsPresenter(this, reportsContext, this);
        // Attaching before onCreate means the presenter already holds this screen while it sets up
        // the preselected month.
        mPresenter.attach(this);
        mPresenter.onCreate(preselectedMonth);

        setUpGenerateButton();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // onStop detaches the presenter, so it is attached again here each time the screen
        // returns, before onResume runs.
        mPresenter.attach(this);
        mPresenter.onResume();
    }

    @Override
    protected void onStop() {
        mPresenter.detach();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded unfiltered, whatever its request code.
        mPresenter.onGenerateReportDatePickResult(requestCode, resultCode, data);
    }

    @Override
    public SettingsFragment getSettingsFragment() {
        return (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_settings_personal);
    }

    @Override
    public RecyclerView getReportsList() {
        return findViewById(R.id.previous_reports);
    }

    @Override
    public void showReportSuccessfullyRequested() {
        DialogActivity.show(R.string.report_requested_success_title, R.string.report_requested_success_message);
    }

    /**
     * Sets up the generate button
     *
     */
    private void setUpGenerateButton() {
        findViewById(R.id.btn_generate_report).setOnClickListener(view -> mPresenter.generateReport());
    }

    @Override
    public Context getContext() {
        return this;
    }


    @Override
    public EdgeDetectingScrollView getMainScrollView() {
        return findViewById(R.id.container_settings_options);
    }

    @Override
    public TextView getNoArchivedReportsCaption() {
        return findViewById(R.id.txt_no_archived_reports);
    }

    @Override
    public void postDelayed(Runnable runnable, int i) {
        // A new Handler on the main looper is made for each call, so the runnable runs on the UI
        // thread after i milliseconds, whichever thread calls this.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, i);
    }

    /**
     * Set only through showFreeInsightPrompt; showInsightsPrompt resets it to false after showing
     * a prompt requested with the free flag.
     */
    public boolean showInsightPrompt = false;

    @Override
    public void showFreeInsightPrompt(boolean showInsightPrompt) {
        this.showInsightPrompt = showInsightPrompt;
    }

    @Override
    public void showInsightsPrompt(String title, String message, boolean showFreeInsightPrompt) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message);

        // Not cancelable, so the back button and outside taps do nothing and only the two buttons
        // close the dialog.
        builder.setCancelable(false);

        builder.setNegativeButton(getString(R.string.action_cancel), (dialog, which) -> dialog.cancel())
                .setPositiveButton("Learn More", (dialog, which) -> {
                    mPresenter.sendFacebookEvent();
                    PremiumPurchaseActivity.start(this);
                    dialog.dismiss();
                }).show();

        if (showFreeInsightPrompt) {
            showFreeInsightPrompt(false);
        }

    }

}
