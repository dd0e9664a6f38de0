package com.tellalio.android.argus.authentication;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.AbstractAPIRequest;
import com.tellalio.android.argus.utils.Log;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import okhttp3.RequestBody;

/**
 * User profile update API request object. The request sends a user profile difference object, which can be
 * generated through {@code UserProfile.Companion.generateDifferenceUserProfile(UserProfile)}.
 */
class UpdateUserProfileRequest extends AbstractAPIRequest<UserProfile> {

    /**
     * Logging tag.
     */
    private static final String LOG_TAG = "UpdateUserProfileRequest";

    /**
     * Relative url representation format for entire user object retrievement.
     */
    private static final String ENCODED_PATH_FORMAT_FOR_USER = "v2/users/me";

    /**
     * The profile difference representation for the update user profile request.
     */
    private UserProfile mUserProfileDifference;

    /**
     * Creates new request object with the difference generated from the new
     * {@link UserProfile} object.
     *
     * @param oldUserProfile unused.
     * @param newUserProfile the new user profile state used to generate the difference.
     */
    public UpdateUserProfileRequest(UserProfile oldUserProfile, UserProfile newUserProfile) {
        // oldUserProfile is ignored; the difference is generated from newUserProfile alone.
        this(UserProfile.Companion.generateDifferenceUserProfile(newUserProfile));
    }

    /**
     * Creates new request object with the provided {@link UserProfile}
     * difference object and no explicit session.
     *
     * @param newUserProfile the user profile difference object.
     */
    public UpdateUserProfileRequest(UserProfile newUserProfile) {
        // The base request receives a null session.
        this((Session) null, newUserProfile);
    }

    /**
     * Creates new request object with the difference generated from the new
     * {@link UserProfile} object and use the provided session for
     * the request.
     *
     * @param session the session to use for the request.
     * @param oldUserProfile unused.
     * @param newUserProfile the new user profile state used to generate the difference.
     */
    public UpdateUserProfileRequest(Session session, UserProfile oldUserProfile, UserProfile newUserProfile) {
        this(session, UserProfile.Companion.generateDifferenceUserProfile(newUserProfile));
    }

    /**
     * Creates new request object with provided user
     * difference object and {@link AbstractAPIRequest#getSharedObjectMapper()} used object mapper.
     *
     * @param session the session to use for the request.
     * @param differenceProfile the {@link UserProfile} difference object.
     */
    public UpdateUserProfileRequest(Session session, UserProfile differenceProfile) {
        // Sent as POST to v2/users/me.
        super("POST", session);
        mUserProfileDifference = differenceProfile;
    }

    /**
     * Returns the logged user profile difference object for the request.
     *
     * @return the logged user profile difference object for the request.
     */
    public UserProfile getUserProfileDifference() {
        return mUserProfileDifference;
    }

    @Override
    public RequestBody getRequestBody() {
        if (mUserProfileDifference != null) {
            try {
                // Converting User profile difference object to JSON.
                String encodedUserProfile = getSharedObjectMapper().writeValueAsString(mUserProfileDifference);
                // The JSON is sent as one form field named json. For example, {"a":1} becomes
                // json=%7B%22a%22%3A1%7D.
                encodedUserProfile = "json" + "=" + URLEncoder.encode(encodedUserProfile, "UTF-8");
                return RequestBody.create(URL_ENCODED_X_WWW_FORM_MEDIA_TYPE, encodedUserProfile);
            } catch (Throwable th) {
                Log.e(LOG_TAG, "Could not create user profile url encoded form representation!", th);
            }
        }

        // A null difference object also yields a null body.
        return null;
    }

    @Override
    public UserProfile parseResponse(InputStream is) throws APIException {
        try {
            ObjectMapper objectMapper = getSharedObjectMapper();
            JsonNode responseNode = objectMapper.readTree(is);
            // The server error check runs before "general" is read, so an error response throws
            // from there.
            ensureNotErrorOrThrowException(responseNode);
            // Get general user object.
            responseNode = responseNode.get("general");

            if (responseNode == null) {
                // JsonParseException is an IOException, so it is wrapped into APIException below.
                throw new JsonParseException("Could not find \"general\" property!", null);
            }

            return objectMapper.treeToValue(responseNode, UserProfile.class);
        } catch (IOException ioe) {
            throw new APIException(ioe);
        }
    }

    @Override
    public String getEncodedPath() {
        return ENCODED_PATH_FORMAT_FOR_USER;
    }
}
