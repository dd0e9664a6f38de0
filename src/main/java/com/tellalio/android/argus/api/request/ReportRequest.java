/*
 * Base class for report requests that return a list of ReportData. Subclasses supply only the path
 * and the parsing. It turns an optional time range and optional user fields into query parameters,
 * adding each one only when it is set. Birthdays are formatted as yyyy-MM-dd in GMT through one
 * static formatter shared by every instance.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Gender;
import com.tellalio.android.argus.api.model.ReportData;
import com.tellalio.android.argus.utils.span_range.TimeSpanRange;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public abstract class ReportRequest extends AbstractAPIRequest<List<ReportData>> {

    private static final String BIRTHDAY_PARAMETER_PATTERN = "yyyy-MM-dd";
    /**
     * Shared by every ReportRequest. The static block below fixes its zone to GMT before any use.
     */
    private static final SimpleDateFormat BIRTHDAY_DATE_FORMAT = new SimpleDateFormat(BIRTHDAY_PARAMETER_PATTERN, Locale.getDefault());

    static {
        // With GMT, a birthday stored as midnight GMT keeps its day on a device west of GMT, where
        // local formatting would show the previous day.
        BIRTHDAY_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    private final TimeSpanRange timeSpanRange;
    private final String email;
    private final String name;
    private final Date birthday;
    private final Gender gender;

    ReportRequest(final String method, final TimeSpanRange timeSpanRange, final String email, final String name, final Date birthday, final Gender gender) {
        super(method);
        this.timeSpanRange = timeSpanRange;
        this.email = email;
        this.name = name;
        this.birthday = birthday;
        this.gender = gender;
    }

    @Override
    public Map<String, String> getHttpParameters() {
        // The capacity of 6 matches the most keys this method can add: from, to, email, name,
        // gender and birthday.
        final Map<String, String> parameterMap = new HashMap<String, String>(6);

        if (timeSpanRange != null) {
            // Both ends of the range are sent together or not at all, each as the string form of
            // the range's timestamp.
            parameterMap.put("from", timeSpanRange.getFromTimestamp().toString());
            parameterMap.put("to", timeSpanRange.getToTimestamp().toString());
        }
        if (email != null) parameterMap.put("email", email);
        if (name != null) parameterMap.put("name", name);
        if (gender != null) parameterMap.put("gender", gender.getStringValue());
        if (birthday != null) parameterMap.put("birthday", BIRTHDAY_DATE_FORMAT.format(birthday));

        return parameterMap;
    }

    @Override
    public abstract List<ReportData> parseResponse(InputStream in) throws APIException;

    @Override
    public abstract String getEncodedPath();
}
