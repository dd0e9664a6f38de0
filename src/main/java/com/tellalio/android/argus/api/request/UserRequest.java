/*
 * Loads one user's profile with a GET to v2/users/<id> and binds the JSON reply to User after the
 * shared error check. IOExceptions from reading or binding the reply are rethrown as APIException.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.User;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public class UserRequest extends AbstractAPIRequest<User> {
    private static final String ENCODED_PATH_FORMAT_FOR_USER = "v2/users/%s";
    private String id;

    public UserRequest(final String id) {
        this( null /* session */, id );
    }

    public UserRequest(final Session session, final String id) {
        super( "GET", session );
        // A null id fails at construction with a NullPointerException carrying this message.
        this.id = Objects.requireNonNull(id, "userId cannot be null!");
    }

    @Override
    public String getEncodedPath() {
        return formatURLEncoded( ENCODED_PATH_FORMAT_FOR_USER, id );
    }

    @Override
    public User parseResponse(final InputStream response) throws APIException {
        try {
            final ObjectMapper mapper = getSharedObjectMapper();
            final JsonNode json = mapper.readTree(response);
            ensureNotErrorOrThrowException(json);
            return mapper.treeToValue( json, User.class );
        } catch (final IOException e) {
            throw new APIException(e);
        }
    }
}
