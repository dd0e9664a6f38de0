/*
 * Sends a friend request to one user with a POST and returns the created request, bound from the
 * whole reply.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.FriendRequestResponse;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.RequestBody;

public class FriendRequestPost extends AbstractAPIRequest<FriendRequestResponse> {

    private String userId;

    public FriendRequestPost(String userId) {
        super("POST");
        this.userId = userId;
    }

    @Override
    public String getEncodedPath() {
        return "v2/friendrequests";
    }

    @Override
    public RequestBody getRequestBody() {
        RequestBody content = null;
        // With a null user id no body is built, and null is returned.
        if (userId != null) {
            final ObjectNode contentNode = new ObjectNode(JsonNodeFactory.instance);
            // The recipient goes into a one-element to array with an id: prefix, so user 42
            // produces {"to":["id:42"]}.
            contentNode.putArray("to").add("id:" + userId);
            content = RequestBody.create(JSON_MEDIA_TYPE, contentNode.toString());
        }
        return content;
    }

    @Override
    public FriendRequestResponse parseResponse(InputStream inputStream) throws APIException {
        try {
            final ObjectMapper objectMapper = getSharedObjectMapper();
            final JsonNode response = objectMapper.readTree(inputStream);
            ensureNotErrorOrThrowException(response);
            // The root node is bound, so the reply's top-level fields feed FriendRequestResponse
            // directly. A binding error becomes an APIException.
            final FriendRequestResponse model = objectMapper.treeToValue(response, FriendRequestResponse.class);
            return model;
        }
        catch(IOException e) {
            throw new APIException(e);
        }
    }
}
