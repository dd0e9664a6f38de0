package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.utils.Log;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * Represents a request sending step data to the api.
 */
public class StepsPingRequest extends AbstractAPIRequest<Boolean> {
    /**
     * The tag used for logging.
     */
    private static final String TAG = StepsPingRequest.class.getSimpleName();

    private int mSteps;
    private long mDayNumber;
    private long mTimestamp;
    private double mTimezoneOffset;

    public StepsPingRequest(final int steps,
                            final long dayNumber,
                            final long timestamp,
                            final double timezoneOffet) {
        // Delegates with a null session.
        this(null /* session */, steps, dayNumber, timestamp, timezoneOffet);
    }

    /**
     * Standard constructor for a request to set step data values.
     * @param steps The number of steps.
     * @param dayNumber The day number for the steps data.
     * @param timestamp The timestamp for the step data.
     * @param timezoneOffset The timezone offset for the step data.
     */
    public StepsPingRequest(final Session session,
                            final int steps,
                            final long dayNumber,
                            final long timestamp,
                            final double timezoneOffset) {
        // create a post request.
        super( "POST", session );

        // set the parameters.
        mSteps = steps;
        mDayNumber = dayNumber;
        mTimestamp = timestamp;
        mTimezoneOffset = timezoneOffset;
    }

    // region methods overriding AbstractApiRequest base class.
    @Override
    public Map<String, String> getHttpParameters() {
        // no http parameters for this request.
        return null;
    }

    @Override
    public String getEncodedPath() {
        // the end point's path segment.
        return "v2/ping";
    }

    @Override
    public RequestBody getRequestBody() {
        // Failures while building the body are logged and swallowed, so null is returned instead
        // of an exception.
        RequestBody result = null;
        try {
            ObjectNode root = new ObjectNode(JsonNodeFactory.instance);

            // The values are nested under a key that is also named "steps". For example, 1200
            // steps and offset 2.0 give
            // {"steps":{"steps":1200,"daynumber":...,"timestamp":...,"timezone":2.0}}.
            ObjectNode stepsJSON = new ObjectNode(JsonNodeFactory.instance);
            stepsJSON.put( "steps", mSteps );
            stepsJSON.put( "daynumber", mDayNumber );
            stepsJSON.put( "timestamp", mTimestamp );
            // The offset is a double, so it is written with a fraction (2.0, not 2).
            stepsJSON.put( "timezone", mTimezoneOffset );

            root.set( "steps", stepsJSON );
            ObjectMapper sharedObjectMapper = getSharedObjectMapper();
            String s = sharedObjectMapper.writeValueAsString( root );
            result = RequestBody.create( JSON_MEDIA_TYPE, s );
        } catch (final Throwable t) {
            Log.e(TAG, "Could not create request body!", t);
        }
        return result;
    }

    @Override
    public Boolean parseResponse(final InputStream response) throws APIException {
        try {
            // just check if the response was an error.
            final ObjectMapper mapper = getSharedObjectMapper();
            final JsonNode json = mapper.readTree(response);
            ensureNotErrorOrThrowException(json);
        }
        catch (final IOException e) {
            throw new APIException(e);
        }
        // if no exception was thrown the response was successful.
        return true;
    }
    // endregion
}
