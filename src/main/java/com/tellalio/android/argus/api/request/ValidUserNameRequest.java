/*
 * Sends a username with a POST to v2/users/me and reads the reply as a UserProfile. The username
 * travels as a single form parameter named json, whose value is a JSON object built in
 * initializeRequest. parseResponse passes true as an extra argument to
 * ensureNotErrorOrThrowException, which the other requests here call with the JSON alone, and it
 * binds the tree only after that check.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.utils.Log;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Sending a request containing userName, will validate it with the remote server
 * and throw an error as per the status code.
 */
public class ValidUserNameRequest extends AbstractAPIRequest<UserProfile> {
    private static final String ENCODED_PATH_FORMAT_FOR_USER = "v2/users/me";
    private static final String TAG = ValidUserNameRequest.class.getSimpleName();

    private String username;

    public ValidUserNameRequest(final String userName) {
        super( "POST", null /* session */ );
        this.username = userName;
    }

    @Override
    public Map<String, String> getHttpParameters() {
        final Map<String, String> result = new HashMap<>();
        result.put( "json", initializeRequest() );
        return result;
    }

    private String initializeRequest() {
        String jsonStr = null;
        HashMap<String, String> params = new HashMap<>();
        // trim runs first, so " bob " is sent as {"username":"bob"}. A null username throws
        // NullPointerException here, outside the try.
        params.put( "username", username.trim() );
        try {
            // A new ObjectMapper is created for this call instead of using the shared one.
            jsonStr = new ObjectMapper().writeValueAsString( params );

        } catch (final JsonProcessingException e) {
            Log.e(TAG, "Exception in POST REQUEST", e);
        }
        // If serialisation failed, an empty object {} is sent, so the json parameter is never
        // null.
        if (jsonStr == null) {
            jsonStr = "{}";
        }
        return jsonStr;
    }

    @Override
    public UserProfile parseResponse(final InputStream response) throws APIException {
        try {
            final ObjectMapper mapper = getSharedObjectMapper();
            final JsonNode json = mapper.readTree(response);
            ensureNotErrorOrThrowException( json, true );
            return mapper.treeToValue( json, UserProfile.class );
        } catch (final IOException e) {
            throw new APIException(e);
        }
    }

    @Override
    public String getEncodedPath() {
        return ENCODED_PATH_FORMAT_FOR_USER;
    }
}
