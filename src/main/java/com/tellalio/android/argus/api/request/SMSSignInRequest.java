/*
 * Exchanges an SMS verification token for a Session by POSTing to "v2/token" without a session.
 * The token and name are packed into a JSON string sent as the "sms" parameter, alongside a
 * client_credentials grant. The token is also sent as "code", together with an optional email and
 * a createAccount flag. A reply is accepted only when it has both user_id and access_token;
 * anything else ends in APIException. toString masks the token and leaves out the email.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.utils.Log;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class SMSSignInRequest extends AbstractAPIRequest<Session> {

    private static final String LOG_TAG = SMSSignInRequest.class.getName();

    private final String mToken;
    private final String mName;
    private final String mEmail;
    private final String mCreateAccount;

    public SMSSignInRequest(String token, String name, String email, Boolean createAccount) {
        super("POST", null);
        mToken = token;
        mName = name;
        mEmail = email;
        // Unboxing makes a null createAccount throw NullPointerException here. true and false
        // become the exact strings the server receives.
        mCreateAccount = createAccount ? "true" : "false";
    }

    public String getToken() {
        return mToken;
    }

    public String getName() {
        return mName;
    }

    public String getEmail() {
        return mEmail;
    }

    @Override
    public Map<String, String> getHttpParameters() {
        final Map<String, String> smsParameters = new HashMap<String, String>();
        smsParameters.put("token", mToken);
        smsParameters.put("name", mName);
        String smsJSONString = null;
        try {
            // Serializes a HashMap, so the key order in the JSON is not fixed. A null name is
            // written as "name":null.
            smsJSONString = new ObjectMapper().writeValueAsString(smsParameters);
        } catch (JsonProcessingException e) {
            Log.e(LOG_TAG, e);
            // If serialization fails, the error is logged and an empty JSON object is sent instead
            // of aborting the request.
            smsJSONString = "{}";
        }
        final Map<String, String> parameterMap = new HashMap<String, String>(4);
        parameterMap.put("grant_type", "client_credentials");
        parameterMap.put("sms", smsJSONString);
        // "code" repeats the same token that is already inside the "sms" JSON.
        parameterMap.put("code", mToken);
        // A null email is left out entirely instead of being sent as a null value.
        if (mEmail != null) {
            parameterMap.put("email", mEmail);
        }
        parameterMap.put("createAccount", mCreateAccount);
        return parameterMap;
    }

    @Override
    public Session getSession(Session session) {
        return null;
    }

    @Override
    public String toString() {
        // The token is replaced by stars and the email is left out, so printing this object does
        // not reveal either.
        StringBuilder result = new StringBuilder(this.getClass().getSimpleName())
                .append("\n{\n")
                .append("  mToken = '").append("****").append("'")
                .append(",\n  mName = '").append(mName).append("'")
                .append(",\n  mCreateAccount = ").append(mCreateAccount)
                .append("\n}");
        return result.toString();
    }

    @Override
    public Session parseResponse(InputStream inputStream) throws APIException {
        try {
            ObjectMapper mapper = getSharedObjectMapper();
            JsonNode root = mapper.readTree(inputStream);
            ensureNotErrorOrThrowException(root);
            // Both keys must be present. A JSON null value falls back to the empty string.
            if (root.has("user_id") && root.has("access_token")) {
                return new Session(root.get("user_id").asText(""), root.get("access_token").asText(""));
            }
            // Thrown inside the try block, so the handler below catches it as an IOException and
            // wraps it in APIException.
            throw new JsonParseException("Could not parse response!", null);
        } catch (IOException e) {
            throw new APIException(e);
        }
    }

    @Override
    public String getEncodedPath() {
        return "v2/token";
    }
}
