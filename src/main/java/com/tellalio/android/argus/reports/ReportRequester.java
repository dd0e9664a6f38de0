package com.tellalio.android.argus.reports;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.Gender;
import com.tellalio.android.argus.api.model.ReportData;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.ReportRequest;
import com.tellalio.android.argus.api.request.ReportRequestBuilder;
import com.tellalio.android.argus.settings.MonthAndYear;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.utils.span_range.TimeSpanRange;

import java.util.Date;
import java.util.List;

/**
 * Supports generation of report requests. Encapsulates report request format.
 */
public final class ReportRequester {

    /**
     * Stores app for which request objects are constructed.
     */
    private App whichApp;

    /**
     * Range of time which requested reports get over.
     */
    private final TimeSpanRange spanRange;

    /**
     * Constructs report requester with given app and monthAndYear.
     *
     * @param app App for which report requester is created.
     * @param monthAndYear Month and year to collect reports for.
     */
    public ReportRequester(App app, MonthAndYear monthAndYear) {
        // Delegates with the range DateUtils.forMonth returns for monthAndYear.
        this(app, DateUtils.forMonth(monthAndYear));
    }

    /**
     * Constructs report requester with given app and time span range.
     * @param whichApp App for which report requester is created.
     * @param spanRange Range for request.
     */
    public ReportRequester(App whichApp, TimeSpanRange spanRange) {
        Asserts.assertNotNull("whichApp", whichApp);
        Asserts.assertNotNull("spanRange", spanRange);

        this.whichApp = whichApp;
        this.spanRange = spanRange;
    }

    /**
     * Requests new report with build by current builder params.
     *
     * @param userProfile Profile of the user this request is for.
     * @param listener Listener of request events.
     */
    public void requestNewReport(final UserProfile userProfile,
                                 API.OnAPIAsyncResponse<List<ReportData>> listener) {
        // Differs from retrieveArchivedReports() only in the mode. Both send the same range and
        // profile fields.
        request(userProfile, listener, ReportRequestBuilder.Mode.REQUEST);
    }

    /**
     * Retrieves list of available reports from server with specified profile.
     *
     * @param userProfile Profile of the user supposed to have archived reports.
     * @param listener Listener of request events.
     */
    public void retrieveArchivedReports(UserProfile userProfile,
                                        API.OnAPIAsyncResponse<List<ReportData>> listener) {
        request(userProfile, listener, ReportRequestBuilder.Mode.RETRIEVE);
    }

    /**
     * Actually fires request to API.
     *
     * @param userProfile Profile of the user this request is for.
     * @param listener Listener of request events.
     */
    private void request(UserProfile userProfile,
                         API.OnAPIAsyncResponse<List<ReportData>> listener,
                         ReportRequestBuilder.Mode mode) {
        // These three must not be null. Any individual profile field below may be null.
        Asserts.assertNotNull("userProfile", userProfile);
        Asserts.assertNotNull("listener", listener);
        Asserts.assertNotNull("mode", mode);

        String name = userProfile.getName();
        String email = userProfile.getEmail();
        Date birthday = userProfile.getBirthday();
        Gender gender = userProfile.getGender();

        // The range is sent exactly as stored. ArchivedReportsCollection has already trimmed 1 ms
        // from its end.
        ReportRequestBuilder builder = new ReportRequestBuilder()
                .setApp(whichApp)
                .setMode(mode)
                .setFrom(spanRange.getFromTimestamp())
                .setTo(spanRange.getToTimestamp())
                .setFrom(spanRange.getFromTimestamp())
                .setTo(spanRange.getToTimestamp());

        // Each optional profile field is set only when present. Otherwise the builder keeps its
        // default.
        if (name != null) {
            builder.setName(name);
        }

        if (email != null) {
            builder.setEmail(email);
        }

        if (gender != null) {
            builder.setGender(gender);
        }

        if (birthday != null) {
            builder.setBirthday(birthday);
        }

        ReportRequest request = builder.build();
        // The call returns before the response. The result or failure is delivered later through
        // the listener.
        API.getInstance().asyncCallRequest(request, listener);
    }
}
