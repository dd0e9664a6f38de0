/*
 * Exchanges a Facebook access token for a Session by POSTing to the token path with no session.
 * getHttpParameters packs the token, plus an optional SMS token and name, into one JSON string
 * sent as the facebook parameter beside a fixed grant_type. parseResponse then builds the Session
 * from user_id and access_token. The Builder covers only the token-only constructor.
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
 * Signs in a user with a Facebook access token.
 */
public class FacebookSignRequest extends AbstractAPIRequest<Session> {

    /**
     * Builds a request from the token alone, so the SMS token and name stay null and are left out
     * of the payload.
     */
    public static class Builder implements AbstractAPIRequest.Builder<Session> {

        private final String mFacebookAccessToken;

        public Builder(final String facebookAccessToken) {
            mFacebookAccessToken = facebookAccessToken;
        }

        @Override
        public FacebookSignRequest build() {
            return new FacebookSignRequest(mFacebookAccessToken);
        }
    }

    private static final String LOG_TAG = "FacebookSignRequest";

    private String mFacebookAccessToken;

    public FacebookSignRequest(final String facebookAccessTokenPrivate) {
        super("POST", null);
        // Whitespace-only tokens are rejected too: "  " trims to "", whose length 0 fails the <= 0
        // check.
        if(facebookAccessTokenPrivate == null || facebookAccessTokenPrivate.trim().length() <= 0) {
            throw new NullPointerException("Facebook access token cannot be null nor empty!");
        }
        mFacebookAccessToken = facebookAccessTokenPrivate;
    }
    
    public FacebookSignRequest(final String facebookAccessTokenPrivate, final String smsToken, final String name) {
        super("POST", null);
        if(facebookAccessTokenPrivate == null || facebookAccessTokenPrivate.trim().length() <= 0) {
            throw new NullPointerException("Facebook access token cannot be null nor empty!");
        }
        mFacebookAccessToken = facebookAccessTokenPrivate;
        mSmsToken = smsToken;
        mName = name;
    }

    /**
     * Both fields are optional and are set only by the three-argument constructor. A null value
     * keeps the matching key out of the JSON payload.
     */
    private String mSmsToken;
    private String mName;


    public String getFacebookAccessToken() {
        return mFacebookAccessToken;
    }

    @Override
    public Map<String, String> getHttpParameters() {
        final ObjectNode facebookSignRequest = new ObjectNode(JsonNodeFactory.instance);
        facebookSignRequest.put("token", getFacebookAccessToken());
        if (mSmsToken != null) {
            facebookSignRequest.put("smsToken", mSmsToken);
        }
        if (mName != null) {
            facebookSignRequest.put("name", mName);
        }

        final HashMap<String, String> parameters = new HashMap<String, String>(4);
        parameters.put("grant_type", "client_credentials");
        try {
            // Serialising the ObjectNode gives a compact JSON string such as
            // {"token":"abc","name":"Ann"}, which is sent as one parameter value. If this throws,
            // the error is logged and the map is still returned with only grant_type.
            final String facebookPayload = getSharedObjectMapper().writeValueAsString(facebookSignRequest);
            parameters.put("facebook", facebookPayload);
        } catch (Throwable e) {
            Log.e(LOG_TAG, "Could not include facebook token!", e);
        }
        return parameters;
    }

    @Override
    public String toString() {
        // The token is shown as asterisks so that logging the request does not print it.
        return new StringBuilder(getClass().getSimpleName())
            .append("\n{\n")
                .append("  mFacebookToken = '").append("****").append("'")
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
