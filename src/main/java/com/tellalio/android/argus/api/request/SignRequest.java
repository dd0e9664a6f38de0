/*
 * Builds the POST to v2/token that signs a user in, or in UP mode creates the account, and turns
 * the reply into a Session holding the user id and access token. The credentials go out as HTTP
 * parameters from getHttpParameters, and the optional SMS token is added only when one was given.
 * The request is built with a null session, and getSession returns null for any argument, so no
 * existing session is attached to it. Builder covers the email and password form, and its mode
 * stays null until setMode is called.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class SignRequest extends AbstractAPIRequest<Session> {
    // region public enums
    public enum Mode {
        IN,
        /**
         * UP sends createAccount=true, while IN and a null mode both send false.
         */
        UP
    }
    // endregion


    // region public static classes
    public static class Builder implements AbstractAPIRequest.Builder<Session> {
        private final String mEmail;
        private final String mPassword;
        private Mode mMode;

        public Builder(final String email, final String password) {
            mEmail = email;
            mPassword = password;
        }

        public void setMode(final Mode signMode) {
            mMode = signMode;
        }

        @Override
        public SignRequest build() {
            return new SignRequest(mEmail, mPassword, mMode);
        }
    }
    // endregion


    // region private fields
    private final String mEmail;

    private final String mPassword;

    private final String mSmsToken;

    private final Mode mMode;
    // endregion


    // region public constructors
    public SignRequest(final String email, final String password, final Mode mode)
    {
        super("POST", null);

        mEmail = email;
        mPassword = password;
        mSmsToken = null;
        // A null mode falls back to IN, so the Builder can be built without calling setMode.
        mMode = mode == null ? Mode.IN : mode;

    }

    public SignRequest(final String email, final String password, final String smsToken, final Mode mode)
    {
        super("POST", null);

        mEmail = email;
        mPassword = password;
        mSmsToken = smsToken;
        mMode = mode == null ? Mode.IN : mode;
    }
    // endregion


    // region public methods
    public String getEmail() {
        return mEmail;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getSMSToken() {
        return mSmsToken;
    }
    // endregion


    // region methods overriding AbstractAPIRequest base class
    @Override
    public Map<String, String> getHttpParameters() {
        final Map<String, String> result = new HashMap<String, String>(4);
        result.put("grant_type", "password");
        result.put("email", mEmail);
        result.put("password", mPassword);
        // The smsToken key is present only for the four-argument constructor with a non-null
        // token; the three-argument constructor always leaves it out.
        if(mSmsToken != null) {
            result.put("smsToken", mSmsToken);
        }
        result.put("createAccount", mMode == Mode.UP ? "true" : "false");
        return result;
    }

    @Override
    public Session getSession(final Session session) {
        // Returns null whatever session is passed, so this request never carries one.
        return null;
    }

    @Override
    public String toString() {
        // The password is printed as **** so that logging the request does not show it; the SMS
        // token is left out entirely.
        return new StringBuilder(getClass().getSimpleName()).append("\n{\n").
                append("  mEmail = '").append(mEmail).append("'").
                append(",\n  mPassword = '").append("****").append("'").
                append(",\n  mSignMode = ").append(mMode).
                append("\n}").
                toString();
    }

    @Override
    public String getEncodedPath() {
        return "v2/token";
    }

    @Override
    public Session parseResponse(final InputStream response) throws APIException {
        try {
            final ObjectMapper mapper = getSharedObjectMapper();
            final JsonNode json = mapper.readTree(response);
            ensureNotErrorOrThrowException(json);
            // Both keys must be present. If either is missing, a JsonParseException is thrown; it
            // is an IOException, so the catch below rethrows it as APIException.
            if (json.has("user_id") && json.has("access_token")) {
                return new Session( json.get("user_id").asText(""), json.get("access_token").asText(""));
            }
            throw new JsonParseException("Could not parse response!", null);
        }
        catch (final IOException e) {
            throw new APIException(e);
        }
    }
    // endregion

}
