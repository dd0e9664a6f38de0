/*
 * Builds ReportRequest objects for one of three report apps. The app picks the path, and the mode
 * picks both the HTTP method and the parsing. REQUEST posts and expects the whole reply to be one
 * ReportData; RETRIEVE gets and reads a "data" array. The returned request is an anonymous
 * subclass that reads app and mode from this builder at call time, so setter calls made after
 * build() change the built request's path and parsing. Setters can be called in any order, and
 * build() validates fields only in REQUEST mode.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Gender;
import com.tellalio.android.argus.api.model.ReportData;
import com.tellalio.android.argus.reports.App;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.span_range.TimeSpanRange;

import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ReportRequestBuilder {

    /**
     * Fixed map from app to endpoint. An app that is missing from it gives a null path.
     */
    private final Map<App, String> paths;

    private Mode mode;
    /**
     * Boxed so that an unset bound stays null and can be told apart from zero.
     */
    private Long from;
    private Long to;
    private String email;
    private String name;
    private Gender gender;
    private Date birthday;
    private App app;

    public ReportRequestBuilder() {
        this.paths = new HashMap<App, String>();
        this.paths.put(App.HEARTRATE, "v2/heartratereport");
        this.paths.put(App.SLEEPTIME, "v2/sleeptimereport");
        this.paths.put(App.GLUCOSEREPORT, "v2/glucosereport");
    }

    public ReportRequestBuilder setMode(Mode mode) {
        this.mode = mode;
        return this;
    }

    public ReportRequestBuilder setBirthday(Date birthday) {
        this.birthday = birthday;
        return this;
    }

    public ReportRequestBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public ReportRequestBuilder setFrom(long from) {
        this.from = from;
        return this;
    }

    public ReportRequestBuilder setTo(long to) {
        this.to = to;
        return this;
    }

    public ReportRequestBuilder setEmail(String email) {
        this.email = email;
        return this;
    }

    public ReportRequestBuilder setGender(Gender gender) {
        this.gender = gender;
        return this;
    }

    public ReportRequestBuilder setApp(App app) {
        this.app = app;
        return this;
    }

    public ReportRequest build() {
        assertAllDataSet();
        String method = null;
        // A null mode throws NullPointerException here, because assertAllDataSet checks fields
        // only in REQUEST mode.
        switch (mode) {
            case REQUEST:
                method = "POST";
                break;
            case RETRIEVE:
                method = "GET";
                break;
            // No other value exists for the two-value enum, so this branch only returns null.
            default:
                return null;
        }
        // from and to are passed exactly as set. In RETRIEVE mode they are not checked and may
        // still be null.
        return new ReportRequest(method, new TimeSpanRange(from, to), email, name, birthday, gender) {
            @Override
            public String getEncodedPath() {
                return paths.get(app);
            }

            @Override
            public List<ReportData> parseResponse(InputStream in) throws APIException {
                // The qualified call reaches the builder's private parser, which reads mode when
                // the response arrives, not when build() ran.
                return ReportRequestBuilder.this.parseResponse(in);
            }

        };
    }

    private List<ReportData> parseResponse(InputStream in) throws APIException {
        switch (mode) {
            case REQUEST:
                // A null node name means the whole reply is one ReportData, returned as a
                // one-element list.
                return ResponseParser.ofSingleObject(ReportData.class).parse(in, null);
            case RETRIEVE:
                // A reply without "data" yields an empty list.
                return ResponseParser.ofArray(ReportData[].class).parse(in, "data");
            default:
                return null;
        }
    }

    /**
     * In REQUEST mode, from, to and app must be set. email, gender and name are checked only when
     * already non-null, so those three stay optional.
     */
    private void assertAllDataSet() {
        if (mode == Mode.REQUEST) {
            Asserts.assertNotNull("from is null, setFrom should be called", from);
            Asserts.assertNotNull("to is null, setTo should be called", to);
            if (email != null) Asserts.assertNotNull("email is null, setEmail should be called", email);
            if (gender != null) Asserts.assertNotNull("gender is null, setGender should be called", gender);
            if (name != null) Asserts.assertNotNull("name is null, setName should be called", name);
            Asserts.assertNotNull("app is null, setApp should be called", app);
            Asserts.assertNotNull("mode is null, setMode should be called", mode);
        }
    }

    public static enum Mode {
        REQUEST, RETRIEVE
    }
}
