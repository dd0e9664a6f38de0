/*
 * Provides the same insight reports screen as a fragment, passing the App type and preselected
 * month through its arguments bundle instead of intent extras. onViewCreated reads the arguments,
 * builds the ReportsPresenter and wires the generate button. When there are no arguments, no
 * presenter is made, so the lifecycle methods check for null. The view accessors search the root
 * view kept from onCreateView, so they work only after inflation.
 */
package com.tellalio.android.argus.reports;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.permissions.DialogActivity;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.settings.MonthAndYear;
import com.tellalio.android.argus.settings.SettingsFragment;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.view.EdgeDetectingScrollView;

public class ReportsFragment extends Fragment implements ReportsScreen {

    private static final String LOG_TAG = ReportsFragment.class.getSimpleName();
    private static final String REPORT_TYPE_KEY = "report_type";
    private static final String PRESELECTED_TIME_KEY = "preselected_time_key";

    private ReportsPresenter mPresenter;
    private View view;

    /**
     * Creates a fragment with no arguments, so onViewCreated logs an error and leaves the screen
     * without a presenter.
     */
    public static ReportsFragment newInstance() {
        ReportsFragment fragment = new ReportsFragment();
        return fragment;
    }

    /**
     * Follows the same rules as the activity's start(). An unrecognized type is logged and returns
     * a fragment with no arguments, which stays empty in the same way.
     */
    public static Fragment newInstance(Context context, String activityType, long preselectedDateTime) {
        Asserts.assertNotNull("context", context);
        Asserts.assertNotNull("activityType", activityType);

        MonthAndYear preselectedMonth = new MonthAndYear(preselectedDateTime);

        App appForActivity = getAppForActivityType(activityType);
        if (appForActivity == null) {
            String message = String.format("Insight report screen requested for activity of type \"%s\", which is not recognized. Call ignored - screen not opened. Implementation error?", activityType);
            Log.e(LOG_TAG, message);
            return new ReportsFragment();
        }

        Bundle args = new Bundle();
        ReportsFragment reportsFragment = new ReportsFragment();
        args.putSerializable(REPORT_TYPE_KEY, appForActivity);
        args.putSerializable(PRESELECTED_TIME_KEY, preselectedMonth);
        reportsFragment.setArguments(args);

        return reportsFragment;
    }

    /**
     * Returns the first App constant, in declaration order, whose expected check-in type equals
     * the string ignoring case, or null when none matches.
     */
    private static App getAppForActivityType(String activityType) {
        for (App app : App.values()) {
            if (app.getExpectedCheckinType().equalsIgnoreCase(activityType)) {
                return app;
            }
        }

        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Applies the Settings style to the host activity's theme before the layout is inflated.
        getContext().setTheme(R.style.Settings);
        // The root is kept in a field because every view accessor below searches within it.
        view = inflater.inflate(R.layout.fragment_reports, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Without arguments no presenter is created, which is why onResume and onStop check
        // mPresenter for null.
        if (args == null) {
            Log.e(LOG_TAG, "Report screen created without arguments; screen left empty.");
            return;
        }
        App reportsContext = (App) args.getSerializable(REPORT_TYPE_KEY);
        MonthAndYear preselectedMonth = (MonthAndYear) args.getSerializable(PRESELECTED_TIME_KEY);

        // getContext is overridden to return the host activity, so the presenter receives the
        // activity as its context.
        mPresenter = new ReportsPresenter(this, reportsContext, getContext());

        // Attaching before onCreate means the presenter already holds the screen while it sets up
        // the preselected month.
        mPresenter.attach(this);
        mPresenter.onCreate(preselectedMonth);
        setUpGenerateButton();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null) {
            // Attaches again after the detach in onStop when the fragment comes back.
            mPresenter.attach(this);
            mPresenter.onResume();
        }

    }

    @Override
    public void onStop() {
        if (mPresenter != null) {
            mPresenter.detach();
        }
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded unfiltered, whatever its request code.
        mPresenter.onGenerateReportDatePickResult(requestCode, resultCode, data);
    }


    @Override
    public void showReportSuccessfullyRequested() {
        DialogActivity.show(R.string.report_requested_success_title, R.string.report_requested_success_message);
    }

    @Override
    public SettingsFragment getSettingsFragment() {
        // The fragment is looked up through the child fragment manager, which holds the fragments
        // nested in this fragment.
        return (SettingsFragment) getChildFragmentManager().findFragmentById(R.id.fragment_settings_personal);
    }

    @Override
    public RecyclerView getReportsList() {
        return view.findViewById(R.id.previous_reports);
    }

    /**
     * Sets up the generate button
     *
     */
    private void setUpGenerateButton() {
        view.findViewById(R.id.btn_generate_report).setOnClickListener(view -> mPresenter.generateReport());
    }

    @Override
    public Context getContext() {
        // Returns the host activity, which is null while the fragment is not attached.
        return getActivity();
    }

    @Override
    public EdgeDetectingScrollView getMainScrollView() {
        return (EdgeDetectingScrollView) view.findViewById(R.id.container_settings_options);
    }

    @Override
    public TextView getNoArchivedReportsCaption() {
        return (TextView) view.findViewById(R.id.txt_no_archived_reports);
    }

    @Override
    public void postDelayed(Runnable runnable, int i) {
        // A new Handler on the main looper runs the runnable on the UI thread after i
        // milliseconds.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, i);
    }

    public boolean showInsightPrompt = false;

    @Override
    public void showFreeInsightPrompt(boolean showInsightPrompt) {
        this.showInsightPrompt = showInsightPrompt;
    }

    @Override
    public void showInsightsPrompt(String title, String message, boolean showFreeInsightPrompt) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message);

        // Not cancelable, so only the Cancel and "Learn More" buttons close the dialog.
        builder.setCancelable(false);

        builder.setNegativeButton(getString(R.string.action_cancel), (dialog, which) -> {

            dialog.cancel();
        }).setPositiveButton("Learn More", (dialog, which) -> {
            // Reports the tap through the presenter, opens the premium purchase screen from the
            // host activity, then closes the dialog.
            mPresenter.sendFacebookEvent();
            PremiumPurchaseActivity.start(getContext());
            dialog.dismiss();
        }).show();

        // Clears the stored flag after showing a prompt that was requested with it.
        if (showFreeInsightPrompt) {
            showFreeInsightPrompt(false);
        }

    }

}
