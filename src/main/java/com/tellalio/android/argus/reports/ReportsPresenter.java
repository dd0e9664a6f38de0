/*
 * Drives the reports tab. Once the user profile is fetched, it fills the settings fragment with
 * profile fields and a default report date range, lists archived reports with paging and an
 * empty-state caption, and requests new reports for the range stored in preferences. Non-premium
 * users need a range shorter than trialDays, which comes from the free-insight configuration map,
 * and they see prompts built from that map; premium users only need the from-date not to be after
 * the to-date. onCreate must run first so that onRetrieved can build the helper and collection the
 * other methods use, and attach and detach decide whether screen callbacks do any UI work.
 */
package com.tellalio.android.argus.reports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.FullScreenWebViewActivity;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.ReportData;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper;
import com.tellalio.android.argus.preferences.ProjectPreferences;
import com.tellalio.android.argus.preferences.ProjectPreferencesImpl;
import com.tellalio.android.argus.settings.MonthAndYear;
import com.tellalio.android.argus.settings.MonthPickerActivity;
import com.tellalio.android.argus.settings.SettingsFragment;
import com.tellalio.android.argus.settings.SettingsHelper;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.utils.exceptions.ExceptionHandlerResolver;
import com.tellalio.android.argus.utils.span_range.TimeSpanRange;
import com.facebook.appevents.AppEventsLogger;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class ReportsPresenter implements UserProfileRetriever.UserRetrieveListener {

    /**
     * Wait before reloading the archived list after a successful request, so the list is fetched
     * again five seconds later.
     */
    private static final int DELAY_TO_RELOAD_REPORTS_MS = 5000;
    private static final String LOG_TAG = ReportsPresenter.class.getSimpleName();
    private static final String KEY_INSIGHT_REPORT_LENGTH_LIMIT = "insightReportLengthLimit";
    private static final String Limit_EXCEEDED = "limitExceeded";
    private static final String KEY_FIRST_FREE_PROMPT = "firstFreePrompt";
    private static final String AA_APPLICATION_PREMIUM_SELECT = "AA_Application Premium Select";
    private static final String KEY_SELECTION_SCREEN = "Selection Screen";
    private static final String REPORT_TAB = "Reports Tab";
    /**
     * Set to true only around the web view start call for non-premium users, then reset to false.
     */
    public boolean showInsightPrompt = false;


    /**
     * Picks the caption for the archived list: hidden when there are entries, otherwise a text for
     * an empty list or a failed load.
     */
    private enum ArchivedReportsListState {
        DATA_PRESENT,
        NO_DATA,
        NO_DATA_DUE_TO_FAILURE
    }


    /**
     * Keeps the chosen month and mirrors it into a TextView once one is bound.
     */
    private class SelectedMonth {

        private MonthAndYear selectedValue = MonthAndYear.now();
        private TextView view;

        public void setValue(MonthAndYear newValue) {
            selectedValue = newValue;
            if (view != null) {
                view.setText(newValue.toFormattedString());
            }
        }

        /**
         * Re-applies the stored value so a newly bound view shows it at once.
         */
        public void setTextView(TextView textView) {
            view = textView;
            setValue(selectedValue);
        }
    }

    private final App app;
    /**
     * Set by attach and cleared by detach; isAttached and getContext depend on it.
     */
    private ReportsScreen screen;
    /**
     * Given in the constructor and never cleared; insight prompts go through it rather than
     * through screen.
     */
    private ReportsScreen view;

    private SettingsHelper settingsHelper;
    private UserProfileRetriever mUserProfileRetriever;
    private CompositeDisposable disposables = new CompositeDisposable();
    private SelectedMonth selectedMonth = new SelectedMonth();

    private ArchivedReportsCollection archivedReports;
    private ArchivedReportsAdapter mAdapter;
    private ProjectPreferences prefs;
    private Context context;
    private MonthAndYear preselectedValue;
    private HashMap<String, Object> freeInsightReport;

    /**
     * Default length of the free range in days, kept as a string; the constructor replaces it when
     * the configuration map has a limit.
     */
    private String trialDays = "7";
    private Date fromDateValue;
    private Date toDateValue;
    /**
     * Start of the default free range, computed once in the constructor and reused by
     * setUpUserData.
     */
    private Calendar calendar;

    private String title;
    private String message;
    private AppEventsLogger mEventsLogger;

    @Override
    public void onRetrieved(UserProfile profile) {
        settingsHelper = new SettingsHelper(profile, getContext());
        archivedReports = new ArchivedReportsCollection(app, profile);
        setUpUserData(preselectedValue);
        setUpArchivedReportsList();
    }

    public ReportsPresenter(ReportsScreen view, App app, Context context) {
        Asserts.assertNotNull("app", app);
        this.view = view;
        this.app = app;
        this.context = context;
        // The map may be null or lack the limit key, and then the default of seven days stays.
        freeInsightReport = AZB.getFreeInsightReport();
        if(freeInsightReport != null && freeInsightReport.containsKey(KEY_INSIGHT_REPORT_LENGTH_LIMIT)) {
            Object trialDaysObject = freeInsightReport.get(KEY_INSIGHT_REPORT_LENGTH_LIMIT);
            assert trialDaysObject != null;
            trialDays = trialDaysObject.toString();
        }
        calendar = Calendar.getInstance();
        // Steps back trialDays minus one days so that today counts: with "7" the start is today
        // minus 6 days, a seven-day range through today. A non-numeric value throws
        // NumberFormatException here.
        calendar.add(Calendar.DATE, -Integer.valueOf(trialDays) + 1);
        prefs = new ProjectPreferencesImpl();
        mEventsLogger = AppEventsLogger.newLogger(context);
    }

    /**
     * The disposable goes into disposables so that detach cancels a fetch still running.
     */
    public void onCreate(MonthAndYear preselectedValue) {
        this.preselectedValue = preselectedValue;
        mUserProfileRetriever = new UserProfileRetriever();
        mUserProfileRetriever.setRetrieveListener(this);
        disposables.add(mUserProfileRetriever.retrieveFromProfileRepository());
    }

    protected void showFreeInsightReportDialog(boolean isTrackingApp) {

        // Shown at most once: the preference flag is set after the first prompt, and only tracking
        // apps whose map has the prompt entry get it.
        if (!prefs.isSetFreeInsightReport() && isTrackingApp) {

            if(freeInsightReport != null && freeInsightReport.containsKey(KEY_FIRST_FREE_PROMPT)) {
                ArrayList<Map<String, Object>> firstFreePromptForTracking = (ArrayList<Map<String, Object>>) freeInsightReport.get(KEY_FIRST_FREE_PROMPT);
                // Localized defaults, used when the configured entry has no title or body.
                title = context.getString(R.string.free_report_title);
                message = context.getString(R.string.free_report_message);
                fetchTitleBodyFromAZB(firstFreePromptForTracking);
                prefs.setSetFreeInsightReport(true);
            }
        }
    }

    public void attach(ReportsScreen screen) {
        Asserts.assertNotNull("screen", screen);
        this.screen = screen;
    }

    /**
     * clear keeps the composite usable for a later attach. Nulling screen makes pending callbacks
     * skip their UI work.
     */
    public void detach() {
        disposables.clear();
        if (archivedReports != null) {
            archivedReports.clearDataWatchers();
        }
        screen = null;
    }

    /**
     * Reads the range last stored in preferences, which setUpUserData writes.
     */
    private void setUpDateValues() {
        long fromDate = prefs.getReportsFromDate();
        long toDate = prefs.getReportsToDate();
        fromDateValue = new Date(fromDate);
        toDateValue = new Date(toDate);
    }

    /**
     * Gives the difference in milliseconds: negative when the from-date is earlier, zero when
     * equal.
     */
    public static long compareTo(Date fromDateValue, Date toDateValue){
        return fromDateValue.getTime() - toDateValue.getTime();
    }

    /**
     * Non-premium example with trialDays 7: Jan 1 to Jan 7 requests a report, Jan 1 to Jan 8 shows
     * the limit prompt, Jan 9 to Jan 8 shows the toast. Premium users skip only the length check.
     */
    public void generateReport() {
        setUpDateValues();
        if (!PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus())) {
            if(compareTo(DateUtils.resetTimeInDate(fromDateValue), DateUtils.resetToDate(toDateValue)) <= 0){
                // Counts whole days between the local dates of the unreset values, so Jan 1 to Jan
                // 7 gives 6.
                int difference = Days.daysBetween(new DateTime(fromDateValue).toLocalDate(), new DateTime(toDateValue).toLocalDate()).getDays();

                // A difference of 6 passes with a limit of 7; 7 or more falls to the popup branch.
                if (difference < Integer.parseInt(trialDays)) {
                    generateReports();
                } else if(difference >= Integer.parseInt(trialDays)){
                    showLimitExceedsPopUp();
                }
            } else if(compareTo(DateUtils.resetTimeInDate(fromDateValue), DateUtils.resetToDate(toDateValue)) > 0) {
                showToastMessage();
            }
        } else {
            if(compareTo(DateUtils.resetTimeInDate(fromDateValue), DateUtils.resetToDate(toDateValue)) > 0) {
                showToastMessage();
            } else {
                generateReports();
            }
        }
    }

    /**
     * Nothing is shown when the map is null or has no limit entry.
     */
    private void showLimitExceedsPopUp() {
        if (freeInsightReport != null && freeInsightReport.containsKey(Limit_EXCEEDED)) {
            ArrayList<Map<String, Object>> limitExceedsReport = (ArrayList<Map<String, Object>>) freeInsightReport.get(Limit_EXCEEDED);
            title = context.getString(R.string.limit_exceed_report_title);
            message = context.getString(R.string.limit_exceed_report_message);
            fetchTitleBodyFromAZB(limitExceedsReport);
        }
    }

    /**
     * Does nothing until onRetrieved has built settingsHelper. The range runs from the reset
     * from-date to the adjusted to-date.
     */
    private void generateReports() {
        if (settingsHelper != null && settingsHelper.getUserProfile() != null) {
            new ReportRequester(app, new TimeSpanRange(DateUtils.resetTimeInDate(fromDateValue).getTime(),
                    DateUtils.resetToDate(toDateValue).getTime())).requestNewReport(settingsHelper.getUserProfile(), createGenerateReportCallback());
        }
    }

    private void showToastMessage(){
        Toast.makeText(context, context.getString(R.string.date_setup_message), Toast.LENGTH_SHORT).show();
    }

    /**
     * Only the first element of the list is read, so an empty list throws
     * IndexOutOfBoundsException. Configured title and body override the defaults the caller set,
     * and the prompt is shown with isOpenFreeInsightWebView false.
     */
    private void fetchTitleBodyFromAZB(ArrayList<Map<String, Object>> freeInsightConfig) {
        HashMap<String, Object> freeInsightParameters = (HashMap<String, Object>) freeInsightConfig.get(0);
        if (freeInsightParameters.containsKey("title")) {
            title = freeInsightParameters.get("title").toString();
        }
        if (freeInsightParameters.containsKey("body")) {
            message = freeInsightParameters.get("body").toString();
        }
        view.showInsightsPrompt(title, message, false);
    }

    /**
     * Recreates the logger if it is missing, then logs the premium-select event tagged with the
     * reports tab as its screen.
     */
    protected void sendFacebookEvent() {
        if (mEventsLogger == null)
            mEventsLogger = AppEventsLogger.newLogger(context);
        Bundle params = new Bundle();
        params.putString(KEY_SELECTION_SCREEN, REPORT_TAB);
        mEventsLogger.logEvent(AA_APPLICATION_PREMIUM_SELECT, params);

    }
    
    /**
     * Other request codes and cancelled results are ignored. An OK result carrying no month is
     * logged and dropped.
     */
    public void onGenerateReportDatePickResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == MonthPickerActivity.REQUEST_CODE)
                && (resultCode == Activity.RESULT_OK)
        ) {
            MonthAndYear selectedValue = MonthAndYear.fromIntent(data);
            if (selectedValue == null) {
                Log.e(LOG_TAG, "Date picker dialog did not pass any results, even though user seems to have tapped OK. Implementation error?");
                return;
            }

            selectedMonth.setValue(selectedValue);
        }
    }

    /**
     * Returns without writing any range when detached or when there is no settings fragment, so
     * preferences keep their earlier dates. Otherwise the from/to range it stores is the one
     * generateReport later reads.
     */
    private void setUpUserData(MonthAndYear preselectedValue) {
        if (!isAttached()) {
            return;
        }

        SettingsFragment settingsFragment = screen.getSettingsFragment();
        if (settingsFragment == null) {
            return;
        }

        settingsHelper.addEditableFullName(settingsFragment);
        settingsHelper.addEditableEmail(settingsFragment);

        settingsHelper.addBirthDay(settingsFragment);
        settingsHelper.addGender(settingsFragment);
        if (!PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus())){
            // Free users start from the constructor's calendar, trialDays minus one days back, and
            // end at now.
            settingsHelper.addFromDate(settingsFragment, calendar.getTime());
            settingsHelper.addToDate(settingsFragment, new Date());
            prefs.setReportsFromDate(calendar.getTime().getTime());
            prefs.setReportsToDate(new Date().getTime());
        } else {
            // This local calendar shadows the field, so the free-range start is left unchanged;
            // premium users default to one month back.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH,-1);
            settingsHelper.addFromDate(settingsFragment, calendar.getTime());
            settingsHelper.addToDate(settingsFragment, new Date());
            prefs.setReportsFromDate(calendar.getTime().getTime());
            prefs.setReportsToDate(new Date().getTime());

        }
        // The listener is attached last, after all options are added.
        settingsFragment.setOnOptionValueChangeListener(settingsHelper);
    }

    private void onMonthPickerClicked(View view) {
        openMonthPicker();
    }

    /**
     * Returns at once for non-premium users. Otherwise it binds the sync service, asks it for the
     * months that have check-ins, starts the picker for a result from the screen's Activity, then
     * unbinds. Errors from the connection are logged.
     */
    private void openMonthPicker() {
        if (!PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus())) {
            return;
        }
        CheckinsSyncServiceConnectionHelper connectionHelper = new CheckinsSyncServiceConnectionHelper(context);
        Disposable disposable = connectionHelper.connect()
                .subscribe(
                        (connectedService) -> {
                            CheckInsSyncService checkInsSyncService = connectedService.first;
                            checkInsSyncService.queryMonthAndYearCheckinsAsync(
                                    app,
                                    (results) -> {
                                        if (results.isEmpty()) {
                                            Log.e(LOG_TAG, "No available months detected. It should never happen - there must have been at least one checkin that could be included in an insights report. Otherwise we wouldn't be able to navigate to this screen at all. Month picker not opened so as to prevent a crash." +
                                                    "Most likely an implementation error");
                                            return;
                                        }

                                        // startForResult needs an Activity; any other context only
                                        // logs a warning.
                                        Context context = screen.getContext();
                                        if (context instanceof Activity) {
                                            MonthPickerActivity.startForResult((Activity) context, results, null);
                                        } else {
                                            Log.w(LOG_TAG, "Context of the screen is not an Activity - month picker not opened");
                                        }

                                        connectionHelper.unbindService();
                                    }
                            );
                        },
                        Log::e
                );
        disposables.add(disposable);
    }


    private boolean isAttached() {
        return (screen != null);
    }

    /**
     * Re-enables item clicks that onArchivedReportClicked turned off when a share started.
     */
    public void onResume() {
        setClickPreviousItemsEnabled(true);
    }

    /**
     * Expects attach to have run, since screen is used directly. Nested scrolling is off so the
     * outer scroll view handles scrolling, and reaching its bottom loads older reports. Two
     * watchers follow each data change: the adapter and the caption updater. Load failures go to
     * the failure callback, and loadLatest starts the first page.
     */
    private void setUpArchivedReportsList() {
        RecyclerView reportsList = screen.getReportsList();
        ViewCompat.setNestedScrollingEnabled(reportsList, false);

        reportsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        {
            mAdapter = new ArchivedReportsAdapter(getContext(), archivedReports, (reportData) -> onArchivedReportClicked(reportData));
            reportsList.setAdapter(mAdapter);
        }

        screen.getMainScrollView().setOnBottomReachedListener(() -> {
            archivedReports.loadOlder();
        });

        archivedReports.addDataWatcher(mAdapter);
        archivedReports.addDataWatcher(() -> {
            updateNoArchivedReportsCaption(
                    archivedReports.isEmpty()
                            ? ArchivedReportsListState.NO_DATA
                            : ArchivedReportsListState.DATA_PRESENT
            );
        });

        archivedReports.setFailureListener(createFailedToFetchPreviousReportsCallback());

        archivedReports.loadLatest();
    }

    /**
     * Data present hides the caption; both empty states show it with the matching text.
     */
    private void updateNoArchivedReportsCaption(ArchivedReportsListState listState) {
        TextView caption = screen.getNoArchivedReportsCaption();
        switch (listState) {
            case DATA_PRESENT:
                caption.setVisibility(View.GONE);
                break;
            case NO_DATA:
            case NO_DATA_DUE_TO_FAILURE:
                caption.setText(
                        (listState == ArchivedReportsListState.NO_DATA)
                                ? R.string.no_prior_reports_generated
                                : R.string.no_prior_reports_could_be_loaded
                );
                caption.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Returns null when detached, so callers made before attach get no context.
     */
    private Context getContext() {
        return isAttached()
                ? screen.getContext()
                : null;
    }

    private void setClickPreviousItemsEnabled(boolean enabled) {
        if (mAdapter != null) {
            mAdapter.setClickItemsEnabled(enabled);
        }
    }

    /**
     * Clicks stay off until onResume, so a second tap before returning starts no second share.
     */
    private void onArchivedReportClicked(ReportData reportData) {
        mAdapter.setClickItemsEnabled(false);
        new ArchivedReportSharer(screen.getContext(), app).share(reportData);
    }

    /**
     * Failures are handed to the resolver only when the screen context is a FragmentActivity;
     * otherwise they are dropped.
     */
    private void apiFailed(APIRequest<List<ReportData>> request, APIException exception) {
        if (!(screen.getContext() instanceof FragmentActivity)) {
            return;
        }

        FragmentActivity activity = (FragmentActivity) screen.getContext();
        ExceptionHandlerResolver.resolveApiFailure(activity, request, exception, null);
    }

    /**
     * Only failures matter here. The failure caption is shown only when nothing is listed, so
     * entries already loaded stay visible.
     */
    private API.OnAPIAsyncResponse<List<ReportData>> createFailedToFetchPreviousReportsCallback() {
        return new API.OnAPIAsyncResponse<List<ReportData>>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<List<ReportData>> request, List<ReportData> result) {
                // Not interested
            }

            @Override
            public void onAPIRequestFailure(APIRequest<List<ReportData>> request, APIException exception) {
                if (isAttached()) {
                    apiFailed(request, exception);
                    if (archivedReports.isEmpty()) {
                        updateNoArchivedReportsCaption(ArchivedReportsListState.NO_DATA_DUE_TO_FAILURE);
                    }
                }
            }
        };
    }

    /**
     * Only the first report is read, so an empty result throws. With a share link it opens a
     * full-screen web view, passing the insight flag for non-premium users and the configuration
     * map; without a link the screen reports a successful request.
     */
    private API.OnAPIAsyncResponse<List<ReportData>> createGenerateReportCallback() {
        return new API.OnAPIAsyncResponse<List<ReportData>>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<List<ReportData>> request, List<ReportData> result) {
                if (isAttached()) {
                    // Reload the archived reports list after a delay so the new report shows up.
                    reloadReportsListAfter(DELAY_TO_RELOAD_REPORTS_MS);
                    if (result.get(0).getShareLink() != null) {
                        if(!PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus())) {
                            showInsightPrompt = true;
                        }
                        FullScreenWebViewActivity.start(Uri.parse(result.get(0).getShareLink()),
                                false, true,showInsightPrompt, freeInsightReport);
                        showInsightPrompt = false;
                    } else {
                        screen.showReportSuccessfullyRequested();
                    }
                }
            }

            @Override
            public void onAPIRequestFailure(APIRequest<List<ReportData>> request, APIException exception) {
                if (isAttached()) {
                    // Failure handling runs only while attached, since apiFailed reads the screen
                    // context.
                    apiFailed(request, exception);
                }
            }
        };
    }

    /**
     * Attachment is checked again when the task runs, because the screen may be detached during
     * the delay.
     */
    private void reloadReportsListAfter(int delayMs) {
        screen.postDelayed(
                () -> {
                    if (isAttached()) {
                        archivedReports.loadLatest();
                    }
                },
                delayMs
        );
    }

    private String getSupportedAppTypeForCleverTap() {
        return "";
    }
}
