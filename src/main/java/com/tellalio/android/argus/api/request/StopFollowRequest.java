/*
 * Stops following a user by sending a DELETE with no body to v2/following/<userId>. The reply is
 * only checked for an error, so the result is true or an exception; it is never false.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

public class StopFollowRequest extends AbstractAPIRequest<Boolean> {
    /**
     * The %s takes the user id, so "u1" gives v2/following/u1.
     */
    private static final String ENCODED_PATH_FORMAT_FOR_STOP_FOLLOW = "v2/following/%s";
    private String userId;

    public StopFollowRequest(final String id) {
        super( "DELETE", null );

        userId = id;
    }

    @Override
    public String getEncodedPath() {
        return formatURLEncoded( ENCODED_PATH_FORMAT_FOR_STOP_FOLLOW, userId );
    }

    @Override
    public Boolean parseResponse(final InputStream response) throws APIException {
        try {
            // just check if the response was an error.
            final ObjectMapper mapper = getSharedObjectMapper();
            final JsonNode json = mapper.readTree(response);
            ensureNotErrorOrThrowException(json);
        }
        catch (final IOException e) {
            throw new APIException(e);
        }
        // if no exception was thrown the response was successful.
        return true;
    }
}
