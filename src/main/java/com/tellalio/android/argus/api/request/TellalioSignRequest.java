/*
 * Exchanges an external login access token for an application session: the token is posted as the
 * code parameter to the token endpoint without any session, and the reply's user_id and
 * access_token become a new Session. The Builder only defers construction, and the constructor
 * rejects a missing or blank token before any request exists.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.utils.Log;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * An instance of this is used to obtain a session for a Google Plus login token.
 */
public class TellalioSignRequest extends AbstractAPIRequest<Session> {

    public static class Builder implements AbstractAPIRequest.Builder<Session> {

        private final String mGoogleAccessToken;

        /**
         * The token is not checked here; validation happens when build creates the request.
         */
        public Builder(final String googleAccessToken) {
            mGoogleAccessToken = googleAccessToken;
        }

        @Override
        public TellalioSignRequest build() {
            return new TellalioSignRequest(mGoogleAccessToken);
        }

    }

    private static final String LOG_TAG = "GooglePlusSignRequest";

    /**
     * The login access token sent as the {@code code} parameter.
     */
    private String              mLoginAccessToken;

    /**
     * Creates a sign request for the given token.
     * 
     * @param googleAccessToken
     *            Access code received from the google service.
     */
    public TellalioSignRequest(final String googleAccessToken) {
        super(HTTP_METHOD_POST, null);
        // A blank token such as three spaces is rejected because trim leaves length 0; a token
        // with surrounding spaces is stored untrimmed.
        if (null != googleAccessToken && 0 < googleAccessToken.trim().length()) {
            mLoginAccessToken = googleAccessToken;
        } else {
            // NullPointerException is thrown for the blank case too, so callers see the same
            // exception type for null and for empty input.
            throw new NullPointerException("Google Plus access token cannot be null nor empty!");
        }
    }

    public String getLoginAccessToken() {
        return mLoginAccessToken;
    }

    @Override
    public Map<String, String> getHttpParameters() {
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            params.put(APIRequest.HTTP_PARAM_CODE_KEY, getLoginAccessToken());
        } catch (Throwable t) {
            Log.e(LOG_TAG, "Could not include login token!", t);
        }
        return params;
    }

    @Override
    public Session parseResponse(final InputStream in) throws APIException {
        final Session session;
        try {
            /* Try unmarshaling the input. */
            ObjectMapper objectMapper = getSharedObjectMapper();
            JsonNode root = objectMapper.readTree(in);
            /* Check for error message. */
            ensureNotErrorOrThrowException(root);
            /* Process results. */
            if (root.has("user_id") && root.has("access_token")) {
                session = new Session(root.get("user_id").asText(""), root.get("access_token").asText(""));
            } else {
                throw new JsonParseException("Could not parse response!", null);
            }
        } catch (IOException e) {
            throw new APIException(e);
        }
        return session;
    }

    @Override
    public String toString() {
        // The token is masked as **** so logging the request does not print it.
        StringBuilder builder = new StringBuilder(getClass().getSimpleName()).append('\n').append('{').append('\n')
        .append("  mLoginAccessToken = '").append("****").append('\'').append('\n').append('}');
        return builder.toString();
    }

    @Override
    public String getEncodedPath() {
        return "v2/token";
    }

    @Override
    public Session getSession(final Session session) {
        // Always null, so the default session offered by the caller is ignored and the token
        // exchange runs without a session.
        return null;
    }
}
