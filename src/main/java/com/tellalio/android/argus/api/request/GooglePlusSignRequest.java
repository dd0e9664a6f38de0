/*
 * Exchanges a Google Plus access token for a Session by POSTing to the token path with no session.
 * getHttpParameters wraps the token in a JSON string sent as the google parameter beside a fixed
 * grant_type. parseResponse reads user_id and access_token from the reply to build the Session.
 * The Builder only forwards the token to the constructor.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.utils.Log;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Signs in a user with a Google Plus access token.
 */
public class GooglePlusSignRequest extends AbstractAPIRequest<Session> {

    /**
     * Holds only the token, so build runs the same null and blank checks as direct construction.
     */
    public static class Builder implements AbstractAPIRequest.Builder<Session> {

        private final String mGoogleAccessToken;

        public Builder(final String googleAccessToken) {
            mGoogleAccessToken = googleAccessToken;
        }

        @Override
        public GooglePlusSignRequest build() {
            return new GooglePlusSignRequest(mGoogleAccessToken);
        }
    }

    private static final String LOG_TAG = "GooglePlusSignRequest";

    private String mGooglePlusAccessToken;

    public GooglePlusSignRequest(final String googlePlusAccessTokenPrivate) {
        super("POST", null);
        // Whitespace-only tokens are rejected too: "  " trims to "", whose length 0 fails the <= 0
        // check.
        if(googlePlusAccessTokenPrivate == null || googlePlusAccessTokenPrivate.trim().length() <= 0) {
            throw new NullPointerException("Google Plus access token cannot be null nor empty!");
        }
        mGooglePlusAccessToken = googlePlusAccessTokenPrivate;
    }

    public String getGooglePlusAccessToken() {
        return mGooglePlusAccessToken;
    }

    @Override
    public Map<String, String> getHttpParameters() {
        // The token is the only key, so the payload looks like {"token":"abc"}.
        final ObjectNode googlePlusSignRequest = new ObjectNode(JsonNodeFactory.instance);
        googlePlusSignRequest.put("token", getGooglePlusAccessToken());

        final HashMap<String, String> parameters = new HashMap<String, String>(4);
        parameters.put("grant_type", "client_credentials");
        try {
            // The JSON text is sent as a single parameter value. If serialising throws, the error
            // is logged and the map is still returned with only grant_type.
            final String googlePlusPayload = getSharedObjectMapper().writeValueAsString(googlePlusSignRequest);
            parameters.put("google", googlePlusPayload);
        } catch (Throwable e) {
            Log.e(LOG_TAG, "Could not include Google Plus token!", e);
        }
        return parameters;
    }

    @Override
    public String toString() {
        // The token is shown as asterisks so that logging the request does not print it.
        return new StringBuilder(getClass().getSimpleName())
            .append("\n{\n")
                .append("  mGooglePlusAccessToken = '").append("***").append("'")
            .append("\n}")
        .toString();
    }

    @Override
    public Session parseResponse(final InputStream inputStream) throws APIException {
        try {
            final ObjectMapper objectMapper = getSharedObjectMapper();
            final JsonNode response = objectMapper.readTree(inputStream);
            ensureNotErrorOrThrowException(response);
            // Both keys must be present. Otherwise a JsonParseException is raised, and the catch
            // below turns it into an APIException.
            if(response.has("user_id") && response.has("access_token")) {
                final String userId = response.get("user_id").asText("");
                final String accessToken = response.get("access_token").asText("");
                return new Session(userId, accessToken);
            } else {
                throw new JsonParseException("Could not parse response!", null);
            }
        }
        catch(IOException e) {
            throw new APIException(e);
        }
    }

    @Override
    public Session getSession(final Session session) {
        return null;
    }

    @Override
    public String getEncodedPath() {
        return "v2/token";
    }

}
