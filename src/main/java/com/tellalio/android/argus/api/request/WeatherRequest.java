/*
 * Sends the user's coordinates to v2/myweather as the GET parameters long and lat. It returns true
 * once the reply passes the shared error check, and the reply body is not otherwise read. Builder
 * takes the coordinates up front and an optional session through addSession, and its build
 * forwards them to the session-taking constructor.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The request used to get the weather information stored on the server for a user.
 */
public class WeatherRequest extends AbstractAPIRequest<Boolean> {

    private static final String LOG_TAG = "WeatherRequest";
    private static final String ENCODED_PATH_FORMAT_FOR_USER = "v2/myweather";

    private double mLongitude;
    private double mLatitude;

    /**
     * The argument order is longitude first, then latitude; passing them the other way round sends
     * the wrong coordinates without any error.
     */
    public WeatherRequest(final double longitude, final double latitude) {
        this( null /* session */, longitude, latitude );
    }

    public WeatherRequest(final Session session, final double longitude, final double latitude) {
        super("GET", session );
        mLongitude = longitude;
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    // region methods overriding AbstractAPIRequest base class
    @Override
    public String getEncodedPath() {
        return ENCODED_PATH_FORMAT_FOR_USER;
    }

    @Override
    public Map<String, String> getHttpParameters() {
        final HashMap<String, String> params = new HashMap<String, String>();
        // String.valueOf uses Java's double formatting: 13.4 becomes "13.4", but 0.00001 becomes
        // "1.0E-5".
        params.put( "long", String.valueOf( mLongitude ) );
        params.put( "lat", String.valueOf( mLatitude ) );
        return params;
    }

    @Override
    public Boolean parseResponse(final InputStream response) throws APIException {
        try {
            // Only the error check runs on the parsed tree, and a failure to read the body becomes
            // APIException.
            ensureNotErrorOrThrowException(getSharedObjectMapper().readTree(response));
        }
        catch (IOException e) {
            throw new APIException( e );
        }
        return true;
    }
    // endregion

    // region public inner classes
    public static class Builder implements AbstractAPIRequest.Builder<Boolean> {
        private final double mLongitude;
        private final double mLatitude;
        private Session mSession;

        public Builder(final double longitude, final double latitude) {
            mLongitude = longitude;
            mLatitude = latitude;
        }

        public Builder addSession(final Session session) {
            mSession = session;
            return this;
        }

        // region methods implementing the AbstractAPIRequest.Builder<Boolean> interface.
        @Override
        public WeatherRequest build() {
            return new WeatherRequest(mSession, mLongitude, mLatitude);
        }
        // endregion
    }
    // endregion
}
