/*
 * Posts a check-in to the check-ins path and maps the reply back onto a CheckIn. The constructor
 * passes the given check-in through CheckInSanitizers and keeps only the sanitized result. That
 * stored value is what getCheckIn returns and what the request body serializes. The body is built
 * through the shared ObjectMapper as JSON, and the reply goes through the shared error check
 * before mapping.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.sanitizers.CheckInSanitizers;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.Log;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.RequestBody;

public class NewCheckInRequest extends AbstractAPIRequest<CheckIn> {

    public static class Builder
            implements AbstractAPIRequest.Builder<CheckIn> {

        private final ICheckIn mCheckIn;

        private Session mSession;

        public Builder(ICheckIn checkIn) {
            mCheckIn = checkIn;
        }

        public Builder setSession(Session session) {
            mSession = session;
            return this;
        }

        @Override
        public NewCheckInRequest build() {
            return new NewCheckInRequest(mSession, mCheckIn);
        }
    }

    private final static String LOG_TAG = "NewCheckInRequest";

    private final ICheckIn mCheckIn;

    /**
     * Creates a new check in request.
     */
    public NewCheckInRequest(ICheckIn checkIn) {
        this(null, checkIn);
    }

    /**
     * Creates a new check in request.
     */
    public NewCheckInRequest(Session session, ICheckIn checkIn) {
        super("POST", session);
        // The sanitized value replaces the argument, so later calls see the sanitized check-in.
        // The assert runs on the sanitizer's output, after sanitizing.
        mCheckIn = CheckInSanitizers.sanitizeCheckIn(checkIn);
        Asserts.assertNotNull("Check-in cannot be null at this point!", mCheckIn);
    }

    public ICheckIn getCheckIn() {
        return mCheckIn;
    }

    @Override
    public String getEncodedPath() {
        return "v2/checkins";
    }

    @Override
    public RequestBody getRequestBody() {
        RequestBody result = null;
        try {
            // The check-in is first turned into a tree, then written as a string with the same
            // shared mapper.
            JsonNode message = getSharedObjectMapper().valueToTree(mCheckIn);
            String toSend = getSharedObjectMapper().writeValueAsString(message);
            result = RequestBody.create(JSON_MEDIA_TYPE, toSend);
        } catch (Throwable t) {
            Log.e(LOG_TAG, "Could not create check in json representation!", t);
        }

        return result;
    }

    @Override
    public CheckIn parseResponse(InputStream stream) throws APIException {
        try {
            ObjectMapper mapper = getSharedObjectMapper();

            JsonNode root = mapper.readTree(stream);
            ensureNotErrorOrThrowException(root);

            // The whole reply root is mapped onto CheckIn.
            return mapper.treeToValue(root, CheckIn.class);
        } catch (IOException e) {
            throw new APIException(e);
        }
    }

}
