/*
 * Follows another user with a POST to v2/following whose JSON body names that user, and binds the
 * reply to StartFollowResponse. The request passes a null session to the base class. parseResponse
 * reads the body into a tree, applies the shared error check, then binds it, turning IOExceptions
 * into APIException.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.StartFollowResponse;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.RequestBody;

public class StartFollowRequest extends AbstractAPIRequest<StartFollowResponse> {
    private String userId;

    public StartFollowRequest(final String id) {
        super( "POST", null );

        userId = id;
    }

    // region methods overriding AbstractAPIRequest base class
    @Override
    public String getEncodedPath() {
        return "v2/following";
    }

    @Override
    public RequestBody getRequestBody() {
        ObjectNode json = new ObjectNode(JsonNodeFactory.instance);
        // The id "u1" produces the body {"followUserId":"u1"}, and a null id is written as JSON
        // null.
        json.put( "followUserId", userId);
        String s = json.toString();

        return RequestBody.create( JSON_MEDIA_TYPE, s );

    }

    @Override
    public StartFollowResponse parseResponse(final InputStream response) throws APIException {
        try {
            final ObjectMapper mapper = getSharedObjectMapper();
            final JsonNode json = mapper.readTree(response);
            ensureNotErrorOrThrowException(json);
            return mapper.treeToValue( json, StartFollowResponse.class );
        } catch (final IOException e) {
            throw new APIException(e);
        }
    }
    // endregion
}
