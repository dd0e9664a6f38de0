/*
 * Fetches the signed-in user's profile with a GET on v2/users/me and maps the whole JSON reply
 * into a UserProfile. SignInHandler sends it right after a session is created and passes that
 * session in.
 */
package com.tellalio.android.argus.authentication;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.AbstractAPIRequest;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

public class UserProfileRequest extends AbstractAPIRequest<UserProfile> {

    private static final String ENCODED_PATH_FORMAT_FOR_USER = "v2/users/me";

    public UserProfileRequest() {
        this(null);
    }

    public UserProfileRequest(Session session) {
        super("GET", session);
    }

    @Override
    public UserProfile parseResponse(InputStream is) throws APIException {
        try {
            ObjectMapper objectMapper = getSharedObjectMapper();
            JsonNode root = objectMapper.readTree(is);
            // Checked before mapping, so an error reply raises an exception here instead of
            // becoming a UserProfile.
            ensureNotErrorOrThrowException(root);
            return objectMapper.treeToValue(root, UserProfile.class);
        } catch (IOException ioe) {
            // Read and mapping failures from the JSON library are IOExceptions, so each one
            // reaches the caller as an APIException.
            throw new APIException(ioe);
        }
    }

    @Override
    public String getEncodedPath() {
        return ENCODED_PATH_FORMAT_FOR_USER;
    }
}
