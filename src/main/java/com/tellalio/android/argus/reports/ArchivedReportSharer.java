package com.tellalio.android.argus.reports;

import android.content.Context;
import android.content.Intent;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ReportData;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.SendEmailIntentBuilder;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shares reports by email.
 */
public final class ArchivedReportSharer {

    /**
     * Context to use.
     */
    private final Context context;

    /**
     * Stores app for which share report emails.
     */
    private final App app;

    /**
     * Intent builder which creates email intents.
     */
    private final SendEmailIntentBuilder intentBuilder = new SendEmailIntentBuilder();

    /**
     * Constructs object with specified context and app.
     *
     * @param context Context to use.
     * @param app Stores app for which share report emails.
     */
    public ArchivedReportSharer(Context context, App app) {
        Asserts.assertNotNull("context", context);
        Asserts.assertNotNull("app", app);

        this.context = context;
        this.app = app;
    }

    /**
     * Shares report to email application.
     *
     * @param report Report to share.
     */
    public void share(ReportData report) {
        // Subject and message are both built from this report. The email is started with the
        // context given to the constructor.
        Asserts.assertNotNull("report", report);

        String subject = getSubject(report);
        String message = getMessage(report);

        Intent intent = intentBuilder.build(subject, message);

        context.startActivity(intent);
    }

    /**
     * Constructs subject for email using report data.
     *
     * @param report Report to get subject from.
     * @return Subject for email.
     */
    private String getSubject(ReportData report) {
        // Example: a HEARTRATE report starting in March gives "<heart rate app name> - March". For
        // any other app the name part is empty, giving " - March".
        return String.format("%s - %s", getAppName(), getFullMonthName(report));
    }

    /**
     * Constructs message for email using report data.
     *
     * @param report Report to get message from.
     * @return Message in email.
     */
    private String getMessage(ReportData report) {
        // The format string takes the app name first, then the report's share link.
        String reportReady = String.format(context.getString(
                R.string.mail_report_is_attached), getAppName(), report.getShareLink());
        String generatedFrom = String.format(
                context.getString(R.string.mail_report_generated_from), getAppName());
        return reportReady + "\n\n"  + generatedFrom;
    }

    /**
     * Gets full month name (MMMM in date format) with valid value
     * depending on report.
     *
     * @param report Report to get month name from.
     * @return Full month name in proper locale.
     */
    private String getFullMonthName(ReportData report) {
        SimpleDateFormat monthDateFormat = new SimpleDateFormat("MMMM", Locale.getDefault());
        // The value passed is the same one the adapter wraps in a Date. DateFormat.format(Object)
        // also accepts a Number as epoch milliseconds. The month name follows the device's default
        // locale.
        return monthDateFormat.format(report.getFrom());
    }

    /**
     * Gets current app name.
     * @return App name to be used in email.
     */
    private String getAppName() {
        // Only SLEEPTIME and HEARTRATE have a name string. Every other app yields an empty name in
        // both the subject and the body.
        switch(app) {
            case SLEEPTIME: return context.getString(R.string.reports_sleeptime_app_name);
            case HEARTRATE: return context.getString(R.string.reports_heartrate_app_name);
            default: return "";
        }
    }
}
